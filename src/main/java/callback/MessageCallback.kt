package callback

/** Receives the end of a wait: null when it went well, else the message of what failed. */
fun interface MessageCallback {
    operator fun invoke(message: String?)
}
