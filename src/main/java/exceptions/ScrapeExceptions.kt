package exceptions

/** A page said its media can't be had here; not retried. */
class SkippableException(message: String) : Exception(message)

/** The site restricts the media or wants a sign-in; carries the scraper's raw output. */
class ExternalSource(val output: String) : Exception(output)

/** The page or playlist has no media. */
class ManifestException(message: String) : Exception(message)

class NotDownloadableException(message: String) : Exception(message)

class MediaNotFoundException(message: String) : Exception(message)

/** An error whose message is shown as it is. */
class MessageException(message: String) : Exception(message)
