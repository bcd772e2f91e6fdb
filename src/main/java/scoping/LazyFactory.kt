/*
 * Turns an untyped Dagger provider into a typed dagger.Lazy that caches its first value.
 */
package scoping

import dagger.internal.DoubleCheck
import javax.inject.Provider

/** dagger.Lazy over a provider. */
object LazyFactory {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> of(provider: Provider<*>): dagger.Lazy<T> = DoubleCheck.lazy(provider as Provider<T>)
}
