package app.playback

import app.media.MediaItemData

/** Player and service states the listeners of PlaybackManager hear about. */
enum class TransitionState {
    IDLE, BUFFERING, PLAYING, PAUSED, ENDED, UNKNOWN,
    RESUMED, SHOWN_UI, STOPPED, DESTROYED, STARTED_IN_FOREGROUND_MODE
}

enum class RepeatMode { ALL, ONE, OFF }

/**
 * A listener of PlaybackManager (PlayerControlView, the audio service); every callback does
 * nothing unless overridden. isActive tells whether it wants progress updates.
 */
open class TransitionListener {
    open fun onStateChanged(state: TransitionState) {}
    open fun onIndexChanged(index: Int) {}
    open fun onPlayerViewProgressUpdate(position: Long, duration: Long) {}
    open fun onProgress(position: Long, duration: Long) {}
    open fun isActive(): Boolean = false
    open fun onServiceStateChanged(state: TransitionState) {}
    open fun shouldKeepAlive(): Boolean = false
    open fun onMediaItemTransition(item: MediaItemData?) {}
    open fun onPlaybackStateChanged(state: Int) {}
    open fun onIsPlayingChanged(isPlaying: Boolean) {}
    open fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
}
