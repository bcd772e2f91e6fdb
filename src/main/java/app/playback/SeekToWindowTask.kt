/*
 * Applies a new source order to the manager's concatenating media source, then seeks to the given
 * window with C.TIME_UNSET as position; any throwable on the way is caught.
 */
package app.playback

import app.mediasource.SourceOrder
import com.google.android.exoplayer2.C

class SeekToWindowTask(
    val player: PlaybackManager,
    val playWhenReady: Boolean,
    val mediaSource: SourceOrder,
    val windowIndex: Int
) : Runnable {
    override fun run() {
        try {
            player.player?.i(playWhenReady)
            player.concatenatingMediaSource.applyOrder(mediaSource)
            player.seekTo(windowIndex, C.TIME_UNSET, true)
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
    }
}
