package app.ads

/** The provider of the reward manager that the ads state reads lazily. */
typealias AdsSource = javax.inject.Provider<*>
