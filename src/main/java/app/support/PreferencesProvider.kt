package app.support

/** A lazily made dependency (dagger.Lazy), untyped. */
typealias PreferencesProvider = dagger.Lazy<Any>
