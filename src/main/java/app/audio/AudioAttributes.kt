package app.audio

/** The player's audio attributes: `AudioAttributes.Builder()` builds ExoPlayer's AudioAttributes. */
object AudioAttributes {
    @Suppress("FunctionName")
    @JvmStatic
    fun Builder() = com.google.android.exoplayer2.audio.AudioAttributes.Builder()
}
