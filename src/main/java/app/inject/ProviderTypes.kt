package app.inject

import dagger.internal.DoubleCheck
import javax.inject.Provider

/** A provider of one binding (javax.inject.Provider). */
typealias ValueSource = Provider<*>

/** A provider of one binding (javax.inject.Provider). */
typealias ValueFactory = Provider<Any>

/** A provider of an existing instance (javax.inject.Provider). */
typealias InstanceSource = Provider<*>

/** dagger.Lazy over a provider. */
object CachedValues {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> lazyOf(provider: Provider<*>): dagger.Lazy<T> = DoubleCheck.lazy(provider as Provider<T>)
}
