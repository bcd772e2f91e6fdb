package callback

/** A callback without arguments. */
typealias Thunk = () -> Unit
