package setup

import com.google.gson.Gson
import javax.inject.Provider

/**
 * Bindings a module makes from nothing: 12 is the app's Gson. Kind 11 fed the media interactor,
 * which now takes only its context, so nothing asks for it.
 */
class ModuleFactory(module: Any?, private val kind: Int) : Provider<Any> {
    override fun get(): Any = when (kind) {
        12 -> Gson()
        else -> throw IllegalStateException("binding $kind is not used")
    }
}
