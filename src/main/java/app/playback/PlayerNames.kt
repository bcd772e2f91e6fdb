package app.playback

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ShuffleOrder

/*
 * The player's and the media session's API under the names R8 gave it in the app's code, so the
 * playback files call the served ExoPlayer 2.19.1 and androidx.media through them.
 */
fun Player.f(): Boolean = playWhenReady
fun Player.L(): Int = nextMediaItemIndex
fun Player.x(): Int = currentMediaItemIndex
fun Player.N(): Int = playbackState
fun Player.B(playWhenReady: Boolean) { this.playWhenReady = playWhenReady }
fun Player.i(shuffleModeEnabled: Boolean) { this.shuffleModeEnabled = shuffleModeEnabled }
fun Player.q() = prepare()
fun Player.T(repeatMode: Int) { this.repeatMode = repeatMode }
fun Player.b(parameters: PlaybackParameters) { playbackParameters = parameters }
fun Player.V(): Timeline = currentTimeline

/** ExoPlayer checks its thread itself; nothing to do here. */
fun ExoPlayer.T0() {}
val ExoPlayer.g0: Boolean get() = shuffleModeEnabled
val ExoPlayer.A0: Float get() = volume
val ExoPlayer.f0: Int get() = repeatMode
fun ExoPlayer.N0(volume: Float) { this.volume = volume }
fun ExoPlayer.K0(sources: List<MediaSource>, resetPosition: Boolean) = setMediaSources(sources, resetPosition)
fun ExoPlayer.J0(source: MediaSource) = setMediaSource(source)
fun ExoPlayer.s(listener: Player.Listener) = removeListener(listener)
fun ExoPlayer.seekToItem(mediaItemIndex: Int, positionMs: Long, reset: Boolean) = seekTo(mediaItemIndex, positionMs)

fun Timeline.p(): Boolean = isEmpty
fun Timeline.a(shuffleModeEnabled: Boolean): Int = getFirstWindowIndex(shuffleModeEnabled)
fun Timeline.e(windowIndex: Int, repeatMode: Int, shuffleModeEnabled: Boolean): Int =
    getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled)

fun ConcatenatingMediaSource.applyOrder(order: ShuffleOrder) = setShuffleOrder(order)

fun MediaSessionCompat.b() = release()
val MediaSessionCompat.b: MediaControllerCompat get() = controller
fun MediaSessionCompat.e(metadata: MediaMetadataCompat) = setMetadata(metadata)
fun MediaSessionCompat.g(queue: List<MediaSessionCompat.QueueItem>) = setQueue(queue)
val MediaMetadataCompat.c: android.os.Bundle get() = bundle

/** The volume animation of PlaybackManager (AnimatorUpdateDispatcher kind 0). */
typealias VolumeUpdateListener = AnimatorUpdateDispatcher

/** The matched text of a regex match, under java.util.regex.Matcher's name (HlsDownloadFunction kind 5). */
class MatchedText(private val result: MatchResult) {
    fun group(): String = result.value
}

val MatchResult.matcher: MatchedText get() = MatchedText(this)
