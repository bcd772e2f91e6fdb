package remote

/** The site limits the requests for now. */
class ThrottledException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
