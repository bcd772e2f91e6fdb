package provider

/** A lazily built dependency (= dagger.Lazy). */
typealias PreferencesProvider<T> = dagger.Lazy<T>
