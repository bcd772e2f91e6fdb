package app.errors

/** Thrown by a network for an ad format it does not serve. */
class UnsupportedAdException(val code: Int) : UnsupportedOperationException("Unsupported ad format ($code)")
