package listener

/** The open output of a stream download; closing it stops the writes. */
fun interface DownloadListener {
    fun close()
}
