package inject

/** A lazily made dependency (dagger.Lazy). */
typealias LazyProvider<T> = dagger.Lazy<T>

/** A lazily made dependency (dagger.Lazy). */
typealias PreferencesProvider<T> = dagger.Lazy<T>
