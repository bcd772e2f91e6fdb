package providers

/** A provider of one subcomponent binding. */
typealias ScopedProvider = javax.inject.Provider<*>
