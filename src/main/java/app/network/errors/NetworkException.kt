package app.network.errors

/** No connection, or a request that failed on the network. */
class NetworkException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause.message, cause)
}

/** The answer held no data object. */
class NoDataException(message: String? = null) : Exception(message)
