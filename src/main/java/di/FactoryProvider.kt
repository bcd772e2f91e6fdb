package di

/** A provider of an injector factory. */
typealias FactoryProvider = javax.inject.Provider<*>
