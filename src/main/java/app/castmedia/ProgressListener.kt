package app.castmedia

/** Told the position and duration of the playing item. */
interface ProgressListener {
    fun onProgressUpdated(playbackState: Long, totalDuration: Long)
}
