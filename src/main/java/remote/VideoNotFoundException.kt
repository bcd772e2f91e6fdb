package remote

/** The site has no video at the link. */
class VideoNotFoundException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
