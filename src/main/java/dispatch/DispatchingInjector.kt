package dispatch

import dagger.android.AndroidInjector
import javax.inject.Provider

/**
 * Injects an activity, service or fragment through the injector factory registered for its class
 * (or its nearest registered superclass), as dagger-android's DispatchingAndroidInjector does.
 */
class DispatchingInjector(private val factories: Map<*, *>) : AndroidInjector<Any> {

    override fun inject(instance: Any) {
        var type: Class<*>? = instance.javaClass
        while (type != null) {
            val provider = factories[type]
            if (provider != null) {
                @Suppress("UNCHECKED_CAST")
                val factory = (provider as Provider<*>).get() as AndroidInjector.Factory<Any>
                factory.create(instance).inject(instance)
                return
            }
            type = type.superclass
        }
        throw IllegalArgumentException("No injector factory bound for " + instance.javaClass.name)
    }

    /** The R8 name of inject. */
    fun q(instance: Any) = inject(instance)
}
