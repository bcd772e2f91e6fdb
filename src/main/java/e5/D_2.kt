package e5

/** The dispatching injector (R8 name). */
typealias D_2 = dispatch.DispatchingInjector
