package failure

/** A failed playlist request: the cause and the HTTP code (-1 when none came). */
class FailureInfo(cause: Throwable, val code: Int) : Exception("Playlist request failed (HTTP $code)", cause)
