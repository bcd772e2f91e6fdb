/*
 * Answers ViewModelProvider's create calls from a provider map, trying an exact key first and a
 * subtype match as the fallback.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/** Makes the app's ViewModels through their providers in the component's class-to-provider map. */
class ViewModelFactory(private val providers: Map<Class<*>, Provider<*>>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The fallback takes the first key that is modelClass or a subclass of it, in the map's
        // iteration order.
        val provider = providers[modelClass]
            ?: providers.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }?.value
            ?: throw IllegalArgumentException("unknown model class $modelClass")
        return provider.get() as T
    }
}
