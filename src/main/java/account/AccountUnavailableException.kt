package account

/** The site's account needed for the content is not available. */
class AccountUnavailableException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
