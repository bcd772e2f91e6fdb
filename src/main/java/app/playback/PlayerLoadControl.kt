package app.playback

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl

/** The player's buffer sizes in milliseconds, counted in units of bufferFactor. */
class PlayerLoadControl {
    var firstBuffer: Long = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS.toLong()
    var secondBuffer: Long = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS.toLong()
    var bufferFactor: Int = 1

    /** The load control the player is built with: firstBuffer as the minimum, secondBuffer as the maximum. */
    fun build(): LoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            firstBuffer.toInt(), secondBuffer.toInt(),
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        )
        .build()
}
