package app.module

/** The provider of the config source (prefs.PreferenceFactory kind 3). */
typealias ConfigSourceFactory = javax.inject.Provider<*>
