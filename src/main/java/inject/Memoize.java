package inject;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

/** Providers that make their value once (dagger's DoubleCheck). */
public final class Memoize {
    private Memoize() {
    }

    public static <T> Provider<T> provider(javax.inject.Provider<T> delegate) {
        javax.inject.Provider<T> once = DoubleCheck.provider(delegate);
        return once::get;
    }

    /** The target decides T: the graph hands raw or wider-typed providers to typed Lazy fields. */
    @SuppressWarnings("unchecked")
    public static <T> Lazy<T> lazy(javax.inject.Provider<?> delegate) {
        return DoubleCheck.lazy((javax.inject.Provider<T>) delegate);
    }
}
