package com.google.android.exoplayer2

import com.google.android.exoplayer2.video.VideoSize

/**
 * Player.Listener under the names R8 gave its callbacks in the app (PlaybackManager implements
 * these): each real callback of ExoPlayer 2.19 forwards to its name here.
 */
interface u0_2 : Player.Listener {
    fun C() {}
    fun G(playbackState: Int, playWhenReady: Boolean) {}
    fun K(width: Int, height: Int) {}
    fun v(reason: Int, oldPosition: v0_2, newPosition: v0_2) {}
    fun r(timeline: Timeline, reason: Int) {}
    fun g(error: PlaybackException) {}
    fun x(enabled: Boolean) {}
    fun i(videoSize: VideoSize) {}

    override fun onRenderedFirstFrame() = C()

    @Deprecated("ExoPlayer 2.19 callback")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = G(playbackState, playWhenReady)

    override fun onSurfaceSizeChanged(width: Int, height: Int) = K(width, height)

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) =
        v(reason, oldPosition, newPosition)

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = r(timeline, reason)

    override fun onPlayerError(error: PlaybackException) = g(error)

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = x(shuffleModeEnabled)

    override fun onVideoSizeChanged(videoSize: VideoSize) = i(videoSize)
}

/** A player position (= Player.PositionInfo). */
typealias v0_2 = Player.PositionInfo
