/*
 * Plays a playlist of MediaItemData on one ExoPlayer, built in initPlayer together with a
 * concatenated media source and a PlaybackHelper wrapper through which play, pause, seek and stop
 * are sent. Player callbacks come back into the overridden listener methods: they map player
 * states to TransitionState, keep currentIndex and the shuffle lookup arrays in step, and pass
 * some events on to the TransitionListener queue. A Timer kept in progressPoller polls progress
 * every 300 ms, and updateProgressTimer starts it only when the player is ready and some listener
 * is active. Main-thread handlers debounce timeline changes by 300 ms. Artwork is loaded through
 * Glide into the media session metadata and into attached player views. release() tears everything
 * down and nulls the player, so preparePlayer() or setPlaylist() must run before the manager is
 * used again.
 */
package app.playback

import android.animation.ValueAnimator
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import app.audio.AudioAttributes
import app.castmedia.ProgressListener
import app.compat.Util
import app.connector.SessionConnector
import app.content.DrawableLoader
import app.download.db.MultiTypeHolder
import app.gallery.DispatchLambda
import app.imageload.RequestOptions
import app.media.MediaItemData
import app.mediasource.ConcatenatingMediaSource
import app.mediasource.DefaultShuffleOrder
import app.metadata.MetadataBuilder
import app.notification.NotificationController
import app.player.SeekablePlayer
import app.service.PlayerServiceHelper
import app.holder.PayloadHolder
import app.trackselection.DefaultTrackSelector
import app.video.VideoSize
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.v0_2
import io.reactivex.rxjava3.internal.operators.observable.a_2
import java.util.Arrays
import java.util.Collections
import java.util.Random
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * bufferSizeMs is passed as the audio attributes' content type and shouldPreload as the second
 * argument of setAudioAttributes. When foregroundOnly is false and a notifier is set, the progress
 * timer also waits for the service process to report an importance of 100 or less.
 */
class PlaybackManager(
    val context: Context,
    val bufferSizeMs: Int,
    val shouldPreload: Boolean,
    val foregroundOnly: Boolean
) : u0_2, ProgressListener {

    /**
     * initPlayer rescales the buffer values of this PlayerLoadControl before its build() result
     * becomes the player's load control.
     */
    var renderConfig: PlayerLoadControl? = null
    /**
     * The player is null before initPlayer and after release(); preparePlayer and setPlaylist test
     * for null to decide whether to build a new one.
     */
    var player: ExoPlayer? = null
    /**
     * Items are kept in the same order as the windows of concatenatingMediaSource, so a window
     * index read from the player indexes this list directly.
     */
    val playlist = ArrayList<MediaItemData>()
    /**
     * This is assigned in initPlayer and replaced in setPlaylist. The init block at the end of the
     * class runs initPlayer, so the property is set before any method can read it.
     */
    lateinit var concatenatingMediaSource: ConcatenatingMediaSource
    /**
     * Many methods compare this to player by identity to choose the local ExoPlayer path; the
     * wrapper in castPlayer receives the play, pause and seek calls.
     */
    var currentPlayer: Player? = null
    var volumeAnimator: ValueAnimator? = null
    var castPlayer: PlaybackHelper? = null
    var mediaSessionConnector: NotificationController? = null
    var notificationManager: NotificationController? = null
    var sessionCompat: MediaSessionCompat? = null
    var audioFocusManager: SessionConnector? = null
    /**
     * Once x() sets this, r() reschedules the timeline task for every timeline change, not only
     * playlist changes; the code below never sets it back to false.
     */
    var timelineChangePending = false
    /**
     * While this is true, isReadyToPlay returns false, so updateProgressTimer cancels the poller
     * instead of starting it.
     */
    var isSuspended = false
    var pendingVolume: Float? = null

    /**
     * These two back largeIconRes and smallIconRes further down and start out equal to
     * placeholderResId.
     */
    var currentArtResId = 2131231148
    var defaultArtResId = 2131231148
    val placeholderResId = 2131231148
    val defaultVolume = 1.0f
    /**
     * The concurrent queue has weakly consistent iterators, so the many for-loops over listeners
     * don't throw when another thread adds or removes a listener while they run.
     */
    val listeners = ConcurrentLinkedQueue<TransitionListener>()
    val mediaItemQueue = ConcurrentLinkedQueue<NetworkCall>()
    val playerViewSwitchers = ConcurrentLinkedQueue<PlayerViewController>()

    init {
        ConcurrentLinkedQueue<Any>()
    }

    /**
     * The poller holds the progress Timer in its state field, runs with a main-thread handler and
     * reads the same listener queue; cancelTimer() is called whenever polling must stop.
     */
    val progressPoller = MultiTypeHolder(this, Handler(Looper.getMainLooper()), listeners)
    /**
     * A Handler with no arguments binds to the looper of the constructing thread, so the manager
     * has to be created on a thread that has a Looper.
     */
    val progressHandler = Handler()
    val progressRunnable = PlaybackRunnable(this, 0)
    /**
     * shuffleOrder lists window indices in play order, and reverseShuffleOrder maps a window index
     * back to its position in that order; updateShuffleOrder rebuilds both together.
     */
    var shuffleOrder = intArrayOf()
    var reverseShuffleOrder = intArrayOf()
    /**
     * Timeline changes are debounced on the main thread: r() and x() remove any pending
     * timelineRunnable and post it again 300 ms later, so a burst of changes runs it once.
     */
    val timelineHandler = Handler(Looper.getMainLooper())
    val timelineRunnable = PlaybackRunnable(this, 1)
    /**
     * The fixed seed goes into the Random given to DefaultShuffleOrder when g() rebuilds the
     * source after an error.
     */
    val shuffleSeed = 42L
    /**
     * This is a window index, -1 until the first change; listeners are told the position in play
     * order instead, through getShuffleIndex.
     */
    var currentIndex = -1
    val transferMonitor = TransferMonitor(mediaItemQueue)

    override fun C()
    {
        for (listener in listeners)
        {
            // listeners have no callback for this event
        }
    }

    /**
     * Maps the player state to a TransitionState, starts or stops progress polling to match, and
     * reports the state to every listener.
     */
    override fun G(playbackState: Int, playWhenReady: Boolean)
    {
        val runnable = progressRunnable
        val handler = progressHandler
        val progressPoller = this.progressPoller
        var isBuffering = true
        // The flag stays true for paused READY, ENDED, IDLE and unknown states, so those post
        // progressRunnable once more 500 ms later. BUFFERING and playing READY clear it.
        val transitionState = when (playbackState)
        {
            Player.STATE_BUFFERING ->
            {
                isBuffering = false
                TransitionState.BUFFERING
            }
            Player.STATE_READY ->
            {
                if (!playWhenReady)
                {
                    progressPoller.cancelTimer()
                    TransitionState.PAUSED
                }
                else
                {
                    // Playing starts the poller when updateProgressTimer allows it and removes any
                    // pending progressRunnable.
                    updateProgressTimer()
                    handler.removeCallbacks(runnable)
                    isBuffering = false
                    TransitionState.PLAYING
                }
            }
            Player.STATE_ENDED ->
            {
                progressPoller.cancelTimer()
                TransitionState.ENDED
            }
            Player.STATE_IDLE ->
            {
                progressPoller.cancelTimer()
                TransitionState.IDLE
            }
            else ->
            {
                progressPoller.cancelTimer()
                TransitionState.UNKNOWN
            }
        }
        // The callback is removed before it is posted again, so repeated state changes leave at
        // most one pending runnable.
        if (isBuffering)
        {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 500)
        }
        for (listener in listeners)
        {
            listener.onStateChanged(transitionState)
        }
    }

    override fun K(width: Int, height: Int)
    {
        for (listener in listeners)
        {
            // listeners have no callback for this event
        }
    }

    /**
     * This turns a window index into its position in play order. For example, with shuffleOrder
     * [2, 0, 1] the reverse array is [1, 2, 0], so window 2 returns 0. Negative or out-of-range
     * indices, which includes any index while the arrays are empty, return -1.
     */
    fun getShuffleIndex(index: Int): Int
    {
        if (index < 0) return -1
        if (index >= reverseShuffleOrder.size) return -1
        return reverseShuffleOrder[index]
    }

    /**
     * For the two discontinuity reasons, auto transition and seek, the new window index is stored
     * with force false, so listeners hear about it only when the index really changed.
     */
    override fun v(reason: Int, oldPosition: v0_2, newPosition: v0_2)
    {
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_SEEK)
        {
            // The first call's result is not used; the index is read again in the call below.
            getCurrentWindowIndex()
            val currentPlayer = currentPlayer
            if (currentPlayer != null)
            {
                setCurrentIndex(getCurrentWindowIndex(), false)
            }
        }
    }

    /**
     * Only playlist-changed reasons, or any reason once timelineChangePending is set, restart the
     * 300 ms debounce; all other timeline changes return at once.
     */
    override fun r(timeline: Timeline, reason: Int)
    {
        if (reason != Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED && !timelineChangePending)
        {
            return
        }
        timelineHandler.removeCallbacks(timelineRunnable)
        timelineHandler.postDelayed(timelineRunnable, 300)
    }

    /**
     * On a playback error this tries to recover. Recovery runs only when the current player is the
     * ExoPlayer, its f() is true and the error is an ExoPlaybackException with type 0. The source
     * is then attached again and playback resumes either at the window from L() or at the current
     * window.
     */
    override fun g(error: PlaybackException)
    {
        val items = listeners

        for (listener in items)
        {
            // listeners have no callback for this event
        }

        val currentPlayer = currentPlayer

        if (currentPlayer != null)
        {
            val exoPlayer = player
            if
            (
                    currentPlayer === exoPlayer &&
                    exoPlayer != null &&
                    exoPlayer.f() &&
                    error is ExoPlaybackException &&
                    error.type == 0
            )
            {
                // When L() gives -1, or the current window is already last in play order, control
                // skips to the plain re-attach further down.
                val nextIndex = this.currentPlayer!!.L()

                if (nextIndex != -1)
                {
                    val currentIndex = getShuffleIndex(this.currentPlayer!!.x())
                    val maxIndex = playlist.size - 1

                    // Example with 5 items: maxIndex is 4, so a window at play-order position 3
                    // takes this branch, while one at position 4, or one that maps to -1, does
                    // not.
                    if (currentIndex < maxIndex)
                    {
                        val nextPlayer = this.currentPlayer ?: return
                        val originalIndex = nextPlayer.L()

                        val shufflePlayer = this.player
                        val isSuspended = if (shufflePlayer != null)
                        {
                            shufflePlayer.T0()
                            shufflePlayer.g0
                        }
                        else
                        {
                            false
                        }

                        // The order is rebuilt only when the player's g0 flag is set. A
                        // non-identity shuffleOrder is reused, while an identity order, or an
                        // empty one, is replaced by a fresh random permutation.
                        val shuffleOrder2 = if (isSuspended)
                        {
                            val arr = shuffleOrder
                            var needsFix = false

                            // The loop stops at the first position whose value differs from its
                            // index; for example [0, 1, 2] never sets the flag, and [1, 0, 2] sets
                            // it at index 0.
                            for (i_2 in arr.indices)
                            {
                                if (i_2 != arr[i_2])
                                {
                                    needsFix = true
                                    break
                                }
                            }

                            if (needsFix)
                            {
                                shuffleOrder
                            }
                            else
                            {
                                // build a random permutation of the playlist positions
                                val size = playlist.size
                                // This shuffle fills the array inside out. For size 3: at i 0 the
                                // array is [0, 0, 0]; at i 1 with r 0 it becomes [1, 0, 0]; at i 2
                                // with r 1 it becomes [1, 2, 0], a permutation of 0 to 2.
                                val newArray = IntArray(size)
                                var i_3 = 0
                                while (i_3 < size)
                                {
                                    val bound = i_3 + 1
                                    val randomId = kotlin.random.Random.nextInt(bound)
                                    newArray[i_3] = newArray[randomId]
                                    newArray[randomId] = i_3
                                    i_3 = bound
                                }

                                newArray
                            }
                        }
                        else
                        {
                            shuffleOrder
                        }

                        // DefaultShuffleOrder gets its own copy, so later replacement or change of
                        // shuffleOrder doesn't reach it; newShuffleOrder is used only by the
                        // delayed task.
                        val copy = Arrays.copyOf(shuffleOrder2, shuffleOrder2.size)
                        val random = Random(shuffleSeed)
                        val newShuffleOrder = DefaultShuffleOrder(copy, random)

                        // Stopping first also cancels the poller and refreshes the service helper
                        // before the source is attached again.
                        stopCurrentPlayer()

                        // With the g0 flag set, B and i are called with false, the source is
                        // handed over again through K0 as a one-element list, q() is called, and
                        // the seek is left to SeekToWindowTask 300 ms later.
                        if (isSuspended)
                        {
                            this.player?.B(false)
                            this.player?.i(false)

                            val sourcePlayer = this.player
                            if (sourcePlayer != null)
                            {
                                val source = concatenatingMediaSource
                                sourcePlayer.T0()
                                sourcePlayer.K0(Collections.singletonList(source), false)
                            }

                            this.player?.q()

                            // When the calling thread has no Looper, the task is posted to the
                            // main looper instead.
                            Handler(Looper.myLooper() ?: Looper.getMainLooper())
                                .postDelayed(
                                    SeekToWindowTask(this, isSuspended, newShuffleOrder, originalIndex),
                                    300
                                )
                            return
                        }

                        // Without the flag, the source is attached again and the seek to the
                        // window from L() happens at once with playWhenReady true.
                        this.player?.J0(concatenatingMediaSource)
                        this.player?.q()
                        seekTo(originalIndex, -9223372036854775807L, true)
                        return
                    }
                }

                // This is the fallback: re-attach the source and seek to the window that is
                // current now, at an unset position and with play set to false.
                val newIndex = getCurrentWindowIndex()

                this.currentPlayer?.B(false)
                player?.J0(concatenatingMediaSource)
                player?.q()

                val seekablePlayer: SeekablePlayer? = player
                seekablePlayer?.seekToItem(
                    newIndex,
                    -9223372036854775807L,
                    false
                )

                for (listener2 in items)
                {
                    // listeners have no callback for this event
                }
            }
        }
    }

    /**
     * Sets the pending flag that widens r()'s filter and restarts the 300 ms timeline debounce.
     */
    override fun x(enabled: Boolean)
    {
        timelineChangePending = true
        timelineHandler.removeCallbacks(timelineRunnable)
        timelineHandler.postDelayed(timelineRunnable, 300)
        for (listener in listeners)
        {
            // listeners have no callback for this event
        }
    }

    /**
     * Listeners are told PLAYING at once, before the player reports a state; G() reports the state
     * again when the player gets there.
     */
    fun play() {
        castPlayer?.setPlayWhenReady(true)
        if (currentPlayer === player) updateProgressTimer()
        listeners.forEach { it.onStateChanged(TransitionState.PLAYING) }
    }

    /**
     * When the ExoPlayer is current, resetQueue stops the poller if no listener is active. In
     * every case progressRunnable runs once 500 ms later, and listeners hear PAUSED at once.
     */
    fun pause() {
        castPlayer?.setPlayWhenReady(false)
        if (currentPlayer === player) resetQueue()
        progressHandler.removeCallbacks(progressRunnable)
        progressHandler.postDelayed(progressRunnable, 500)
        listeners.forEach { it.onStateChanged(TransitionState.PAUSED) }
    }

    /**
     * Requires a current player, a true f(), isSuspended false, and a state of READY or BUFFERING;
     * IDLE and ENDED both give false.
     */
    fun isReadyToPlay(): Boolean
    {
        val player = currentPlayer
        val localSet = player != null && player.f() && !isSuspended

        return localSet &&
            (currentPlayer?.N() == Player.STATE_READY ||
            currentPlayer?.N() == Player.STATE_BUFFERING)
    }

    /**
     * Seeks to the first entry of the play order when the g0 flag is set, otherwise to window 0.
     * The third argument is false, so seekTo also sets playWhenReady to false on the wrapper.
     */
    fun playPrevious() {
        val isSuspended = player?.let { playerWrapper ->
            playerWrapper.T0()
            playerWrapper.g0
        } ?: false

        if (isSuspended) {
            // The bounds check against the source size keeps a stale shuffleOrder from seeking
            // into a window that isn't there.
            if (shuffleOrder.isNotEmpty() &&
                shuffleOrder[0] >= 0 && shuffleOrder[0] < concatenatingMediaSource.getSize()) {
                seekTo(
                    shuffleOrder[0],
                    -9223372036854775807L,
                    false
                )
            }
        } else if (playlist.isNotEmpty()) {
            seekTo(
                0,
                -9223372036854775807L,
                false
            )
        }
    }

    /**
     * Reads A0 after T0() when the ExoPlayer is current. Any other current player, or a null
     * player, gives 1.0.
     */
    fun getVolume(): Float {
        if (currentPlayer == player) {
            val exoPlayer = player
            if (exoPlayer != null) {
                exoPlayer.T0()
                return exoPlayer.A0
            }
        } else {
            // Cast is not part of this build: a remote player keeps full volume.
        }
        return 1.0f
    }

    /**
     * When another player is current, the call does nothing.
     */
    fun setVolume(volume: Float) {
        if (currentPlayer == player) {
            player?.N0(volume)
        } else {
            // Cast volume (moved with the Cast code to PlaybackManager.library.kt).
        }
    }

    /**
     * The wrapper's volumeLowered flag is cleared first; the volume call below runs only when
     * getVolume() reads below 1.0, for example 0.3.
     */
    fun restoreVolume() {
        castPlayer?.volumeLowered = false
        if (getVolume() < 1.0f) {
            // raises the volume back to 1.0
            androidx.work.impl.r_2.r(this, 1.0f, false, 0L, 30)
        }
    }

    /**
     * Starts the 300 ms progress Timer only when isReadyToPlay holds, the foreground check passes
     * and at least one listener is active. Every other path falls through to cancelTimer.
     */
    fun updateProgressTimer() {
        run check@{
            if (isReadyToPlay()) {
                // A missing service instance, missing process info, or an importance above 100
                // leaves the check block early and so cancels the poller.
                if (!foregroundOnly && mediaSessionConnector != null) {
                    val service = AudioPlayerService.instance ?: return@check
                    val info = service.getProcessInfo()
                    if (info == null || info.importance > 100) {
                        return@check
                    }
                }
                // The first active listener is enough. The return inside the loop skips the cancel
                // at the end, including the case where a timer already runs.
                for (listener in listeners) {
                    if (listener.isActive()) {
                        val poller = progressPoller
                        // The unlocked check skips the lock in the common case; the check is
                        // repeated inside synchronized so two threads can't both create a Timer
                        // for the same poller.
                        if ((poller.state as Timer?) != null) {
                            return
                        }
                        synchronized(poller) {
                            if ((poller.state as Timer?) == null) {
                                val timer = Timer()
                                poller.state = timer
                                // The first run happens at once, then every 300 ms at a fixed
                                // rate; the task gets the poller, whose state holds this Timer.
                                timer.scheduleAtFixedRate(ProgressTimerTask(poller, 0), 0L, 300L)
                            }
                        }
                        a_2.g(arrayOfNulls<Any>(0))
                        return
                    }
                }
            }
        }
        progressPoller.cancelTimer()
        a_2.g(arrayOfNulls<Any>(0))
    }

    /**
     * Stops polling only when no listener is active; an empty listener queue counts as none
     * active.
     */
    fun resetQueue() {
        val currentListeners = listeners
        if (currentListeners.isEmpty().not() && currentListeners.any { it.isActive() }) return
        progressPoller.cancelTimer()
    }

    /**
     * Returns -1 with no current player; otherwise the current window is mapped through
     * reverseShuffleOrder, so an out-of-range window also gives -1.
     */
    fun getCurrentPlaylistIndex(): Int = if (currentPlayer == null) -1 else getShuffleIndex(getCurrentWindowIndex())

    /**
     * Notifies listeners only on a real change unless force is true. Listeners get the play-order
     * position: with reverseShuffleOrder [1, 2, 0], index 2 arrives as 0.
     */
    fun setCurrentIndex(index: Int, force: Boolean) {
        val oldIndex = currentIndex
        if (oldIndex != index || force) {
            currentIndex = index
            listeners.forEach {
                // The old index is mapped but the result is not used.
                getShuffleIndex(oldIndex)
                it.onIndexChanged(getShuffleIndex(index))
            }
        }
    }

    /**
     * Returns -1 when no player is current.
     */
    fun getCurrentWindowIndex(): Int = currentPlayer?.x() ?: -1

    /**
     * Called with position and total duration, which go to each listener unchanged.
     */
    override fun onProgressUpdated(playbackState: Long, totalDuration: Long) {
        listeners.forEach { listener ->
            listener.onPlayerViewProgressUpdate(playbackState, totalDuration)
        }
    }

    /**
     * Views are detached and queues cleared before the session, the notifier and the connector
     * drop the player. The manager is removed as player listener before release, so the released
     * player sends no callback back here. The fields are nulled last.
     */
    fun release() {
        a_2.g(arrayOfNulls<Any>(0))
        volumeAnimator = null
        currentPlayer?.B(false)
        for (listener in listeners) {
            // listeners have no callback for this event
        }
        // Clearing listeners first means no later step in release reaches a listener.
        listeners.clear()
        for (controller in playerViewSwitchers) {
            controller.playerView?.setPlayer(null)
        }
        playerViewSwitchers.clear()
        mediaItemQueue.clear()
        progressPoller.cancelTimer()
        sessionCompat?.b()
        notificationManager?.listener = null
        mediaSessionConnector?.setPlayer(null)
        audioFocusManager?.setPlayer(null)
        playlist.clear()
        // The source is emptied here; initPlayer or setPlaylist assigns a new one before the next
        // use.
        concatenatingMediaSource.clear()
        progressPoller.cancelTimer()
        PlaybackConstants.loadControl
        player?.s(this@PlaybackManager)
        player?.release()
        mediaSessionConnector = null
        audioFocusManager = null
        player = null
        castPlayer = null
        currentPlayer = null
    }

    /**
     * The attributes always use C.USAGE_MEDIA, and the flag is passed through as the second
     * argument.
     */
    fun applyAudioAttributes(fillWithTargetLength: Boolean) {
        player?.setAudioAttributes(
            AudioAttributes.Builder().setContentType(bufferSizeMs).setUsage(C.USAGE_MEDIA).build(),
            fillWithTargetLength
        )
    }

    /**
     * Builds the load control, the ExoPlayer and its wrapper, registers the manager as listener,
     * sets seek and audio options, then moves playback state from the previous current player to
     * the new one.
     */
    fun initPlayer() {
        concatenatingMediaSource = ConcatenatingMediaSource()
        val renderer = PlayerLoadControl()
        renderConfig = renderer
        PlaybackConstants.loadControl
        // The buffers are brought to a factor of 2 by integer division. From factor 1, a first
        // buffer of 5000 becomes 10000; from factor 2, 5001 becomes 2500 * 2 = 5000.
        val i_2 = renderer.firstBuffer / renderer.bufferFactor
        val i_32 = renderer.secondBuffer / renderer.bufferFactor
        renderer.bufferFactor = 2
        renderer.firstBuffer = i_2 * 2L
        renderer.secondBuffer = 2L * i_32

        val trackSelector = DefaultTrackSelector(context)
        val availableRenderers = PayloadHolder(context)
        val exoPlayer = ExoPlayer.Builder(context, availableRenderers)
            .setTrackSelector(trackSelector)
            .setLoadControl(renderConfig!!.build())
            .setHandleAudioBecomingNoisy(true)
            .build()

        player = exoPlayer
        // The wrapper wraps this exact player; play, pause, seek and stop elsewhere go through it.
        castPlayer = PlaybackHelper(this, exoPlayer)
        exoPlayer.addListener(this@PlaybackManager)


        val player3 = player
        if (player3 != null) {
            // When PlaybackConstants gives no value, SeekParameters.DEFAULT is used instead.
            var seekParameters = PlaybackConstants.closestSyncFrame
            player3.T0()
            if (seekParameters == null) {
                seekParameters = SeekParameters.DEFAULT
            }
            player3.setSeekParameters(seekParameters)
        }

        applyAudioAttributes(shouldPreload)
        val newPlayer: Player = player!!

        // Runs only when the new player isn't already current, so the state carry-over below is
        // skipped when initPlayer runs again for the same instance.
        if (currentPlayer !== newPlayer) {
            val player4 = player
            val repeatModeValue: Int? = if (player4 != null) {
                player4.T0()
                player4.f0
            } else {
                null
            }
            // The value read from f0 goes through RepeatMode and back: ordinal 0 gives
            // REPEAT_MODE_ALL, 1 gives REPEAT_MODE_ONE and any other gives REPEAT_MODE_OFF, so the
            // result depends on RepeatMode's declaration order.
            val repeatMode = when (repeatModeValue) {
                Player.REPEAT_MODE_ALL -> RepeatMode.ALL
                Player.REPEAT_MODE_ONE -> RepeatMode.ONE
                else -> RepeatMode.OFF
            }.ordinal.let {
                when (it) {
                    0 -> Player.REPEAT_MODE_ALL
                    1 -> Player.REPEAT_MODE_ONE
                    else -> Player.REPEAT_MODE_OFF
                }
            }

            var currentIndex = getCurrentWindowIndex()
            // True on a first build, when nothing is current yet. The window index then still
            // reads -1, so a stored currentIndex above 0, such as 3, is used instead.
            val isSameNewPlayer = currentPlayer == null && newPlayer == player
            if (isSameNewPlayer && currentIndex <= 0 && this.currentIndex > 0) {
                currentIndex = this.currentIndex
            }

            val position: Long
            val isPausedInitially: Boolean
            val previousPlayer = currentPlayer
            // With no previous player, or one that ended, the seek uses the unset position and
            // paused false. Otherwise the previous position carries over, and so does f(), unless
            // this is the first build.
            if (previousPlayer == null || previousPlayer.N() == Player.STATE_ENDED) {
                position = -9223372036854775807L
                isPausedInitially = false
            }
            else {
                position = previousPlayer.currentPosition
                isPausedInitially = if (!isSameNewPlayer) previousPlayer.f() else false
            }

            stopCurrentPlayer()
            currentPlayer = newPlayer
            newPlayer.T(repeatMode)

            if (currentPlayer === player) {
                if (playlist.size > 0) {
                    player?.J0(concatenatingMediaSource)
                    player?.q()
                    if (currentIndex != -1) seekTo(currentIndex, position, isPausedInitially)
                    // When starting paused and the notifier's notification is already started, one
                    // message 0 is posted to its main handler; the hasMessages check keeps
                    // duplicates out of the queue.
                    if (isPausedInitially) {
                        val connector = mediaSessionConnector
                        if (connector != null && connector.isNotificationStarted) {
                            val handler = connector.mainHandler
                            if (handler.hasMessages(0).not()) {
                                handler.sendEmptyMessage(0)
                            }
                        }
                    }
                }
            } else {
                // seekToIndex doesn't move the player, so on this branch only the poller and the
                // service state change.
                if (currentIndex != -1) seekToIndex(currentIndex, position)
                progressPoller.cancelTimer()
                AudioPlayerService.instance
                PlayerServiceHelper.refresh(true)
                a_2.g(arrayOfNulls<Any>(0))
            }

            // Every attached view switcher receives the new player; its first argument tells
            // whether no player is current after the switch.
            for (switcher in playerViewSwitchers) {
                switcher.switchPlayer(currentPlayer == null, newPlayer)
            }
        }

        // defaultVolume is 1.0, and PlaybackParameters' one-argument constructor takes a speed, so
        // this passes normal speed to b().
        val volume = defaultVolume
        if (volume > 0f) {
            currentPlayer?.b(PlaybackParameters(volume))
        }
    }

    /**
     * Sets REPEAT_MODE_ALL on the ExoPlayer directly, even when another player is current.
     */
    fun setRepeatAll() {
        RepeatMode.ALL
        player?.T(Player.REPEAT_MODE_ALL)
        for (listener in listeners) {
            // listeners have no callback for this event
        }
    }

    /**
     * Duplicate switchers are ignored. A new one gets the current player at once and, when the
     * current window is inside the playlist, that item's artwork.
     */
    fun addPlayerView(playerViewSwitcher: PlayerViewController) {
        if (playerViewSwitchers.contains(playerViewSwitcher)) return
        playerViewSwitchers.add(playerViewSwitcher)

        currentPlayer?.let { currentPlayer ->
            playerViewSwitcher.switchPlayer(false, currentPlayer)
        }

        val windowIndex = getCurrentWindowIndex()
        if (windowIndex >= 0 && windowIndex < playlist.size) {
            val item = playlist[windowIndex]
            loadArtworkForView(item, windowIndex, playerViewSwitcher)
        }
    }

    /**
     * The switcher's view is detached from its player even when the switcher was never in the
     * queue.
     */
    fun removePlayerView(playerViewSwitcher: PlayerViewController) {
        playerViewSwitchers.removeAll { DispatchLambda(playerViewSwitcher, 1)(it) == true }
        playerViewSwitcher.playerView?.setPlayer(null)
    }

    override fun i(videoSize: VideoSize) {
        for (listener in listeners) {
            // listeners have no callback for this event
        }
    }

    /**
     * For the ExoPlayer, the wrapper is stopped and polling cancelled; in every case
     * PlayerServiceHelper.refresh(true) runs afterwards.
     */
    fun stopCurrentPlayer() {
        if (currentPlayer === player) {
            castPlayer?.stop()
            progressPoller.cancelTimer()
        } else {
            PlaybackConstants.loadControl
        }
        AudioPlayerService.instance
        PlayerServiceHelper.refresh(true)
    }

    /**
     * Ignores the call with no current player or a window outside 0 until playlist.size. For
     * example, with 3 items, window 3 is dropped without an error.
     */
    fun seekTo(windowIndex: Int, positionMs: Long, playWhenReady: Boolean) {
        if (currentPlayer == null || windowIndex < 0 || windowIndex >= playlist.size) {
            return
        }

        val exoPlayer = player
        if (currentPlayer === exoPlayer) {
            val timeline = exoPlayer?.V()
            // An empty timeline from p(), or the IDLE state, means the source is attached again
            // and q() called before seeking.
            if ((timeline != null && timeline.p()) || currentPlayer?.N() == Player.STATE_IDLE) {
                player?.J0(concatenatingMediaSource)
                player?.q()
            }
        }

        // Any Throwable from the wrapper is caught, so a failed seek doesn't reach the caller.
        try {
            castPlayer?.setPlayWhenReady(playWhenReady)
            castPlayer?.seekTo(windowIndex, positionMs)
        } catch (e: Throwable) {
            a_2.f()
        }
    }

    fun seekToIndex(playlistIndex: Int, positionMs: Long) {
        // only checks the playlist; no seek happens here
        playlist.isEmpty()
    }

    /**
     * A listener already present is not added again. A new one hears the current play-order
     * position at once, then the poller is checked again, since this listener may be the first
     * active one.
     */
    fun addListener(listener: TransitionListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        getCurrentPlaylistIndex()
        listener.onIndexChanged(getCurrentPlaylistIndex())
        updateProgressTimer()
    }

    /**
     * Without a current player both arrays become empty. With g0 false the order is the identity,
     * for example [0, 1, 2] for 3 items. With g0 true it is taken from the timeline, or from the
     * stored order when the timeline's p() is true.
     */
    fun updateShuffleOrder() {
        val currentPlayer = currentPlayer
        val order: IntArray
        if (currentPlayer == null) {
            order = IntArray(0)
        } else {
            val exoPlayer = player
            val shuffleEnabled = if (exoPlayer != null) {
                exoPlayer.T0()
                exoPlayer.g0
            } else {
                false
            }
            val list = playlist
            if (shuffleEnabled) {
                if (currentPlayer.V().p()) {
                    var current = shuffleOrder
                    // An empty stored order is replaced by the identity of the playlist's size.
                    if (current.isEmpty()) {
                        val size = list.size
                        current = IntArray(size)
                        for (index in 0 until size) {
                            current[index] = index
                        }
                    }
                    order = current
                } else {
                    // follow the timeline's shuffled window order
                    val size = list.size
                    order = IntArray(size)
                    val timeline = currentPlayer.V()
                    // The walk starts at a(true) and follows e(index, 0, true) until it returns -1
                    // or the array is full, so the order holds at most playlist.size entries.
                    var windowIndex = timeline.a(true)
                    var position = 0
                    while (windowIndex != -1 && position < size) {
                        order[position] = windowIndex
                        windowIndex = timeline.e(windowIndex, 0, true)
                        position++
                    }
                }
            } else {
                val size = list.size
                order = IntArray(size)
                for (index in 0 until size) {
                    order[index] = index
                }
            }
        }
        shuffleOrder = order
        // Builds the inverse: for order [2, 0, 1], reverse[2] = 0, reverse[0] = 1 and reverse[1] =
        // 2, giving [1, 2, 0].
        val reverse = IntArray(order.size)
        if (order.isNotEmpty()) {
            for (index in order.indices) {
                reverse[order[index]] = index
            }
        }
        reverseShuffleOrder = reverse
    }

    /**
     * Returns without a request when the item has no thumbnail, or when no switcher is attached
     * and none is given. Otherwise a center-cropped bitmap is requested and delivered to a
     * ListItemMoreBinding with the index, the manager, the view and the item.
     */
    fun loadArtworkForView(mediaItem: MediaItemData, mediaIndex: Int, updateView: PlayerViewController?) {
        val itemArtwork = mediaItem.thumbnail
        if (itemArtwork == null || (playerViewSwitchers.isEmpty() && updateView == null)) return

        val requestManager = Glide.with(context)
        val request = requestManager.asBitmap().load(itemArtwork).centerCrop()
        app.compat.H(
            ListItemMoreBinding(mediaIndex, this@PlaybackManager, updateView, mediaItem),
            request
        )
    }

    /**
     * Any running fade is cancelled first, so two animators never set the volume at once. Without
     * animation the volume is set, onEnd runs and onCancel doesn't.
     */
    fun setVolumeAnimated(
        volume: Float,
        animated: Boolean,
        duration: Long,
        onCancel: (() -> Unit)?,
        onEnd: (() -> Unit)?
    ) {
        volumeAnimator?.cancel()
        if (!animated) {
            setVolume(volume)
            onEnd?.invoke()
            volumeAnimator = null
            return
        }
        // The animation goes from the current getVolume() reading to the target over duration ms.
        // Each frame goes through VolumeUpdateListener, and end or cancel go to
        // AnimatorCallbackListener with the two callbacks.
        val animator = ValueAnimator.ofFloat(getVolume(), volume)
        volumeAnimator = animator
        animator.setDuration(duration)
        animator.addUpdateListener(VolumeUpdateListener(this, 0))
        animator.addListener(AnimatorCallbackListener(this, onEnd, onCancel))
        animator.start()
    }

    /**
     * Returns null when the resource gives no drawable. A BitmapDrawable's bitmap is returned as
     * it is when its size equals the intrinsic size; otherwise a scaled copy is returned, for
     * example a 96×96 bitmap with a 48×48 intrinsic size.
     */
    fun convertBitmapResourceToBitmap(resourceId: Int): Bitmap? {
        val drawable = DrawableLoader.getDrawable(context, resourceId)

        if (drawable != null) {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight

            if (drawable is BitmapDrawable) {
                if (drawable.bitmap == null) {
                    throw IllegalArgumentException("bitmap is null")
                }
                val bitmap = drawable.bitmap

                return if (width == bitmap.width && height == bitmap.height) {
                    bitmap
                } else {
                    Bitmap.createScaledBitmap(bitmap, width, height, true)
                }
            } else {
                // Other drawables are drawn into a new ARGB_8888 bitmap of intrinsic size. Their
                // bounds are set to that size for drawing and then put back, so the drawable keeps
                // the bounds it had.
                val bounds = drawable.bounds
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom

                val bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
                )

                drawable.setBounds(0, 0, width, height)
                drawable.draw(Canvas(bitmap))
                drawable.setBounds(left, top, right, bottom)

                return bitmap
            }
        }

        return null
    }

    companion object
    {
        /** The playback notification's id. */
        const val NOTIFICATION_ID = 1544

        // Skips loading when the session metadata already holds album art for this item's id.
        // Otherwise the item's thumbnail is requested center-cropped and handed to an
        // ArtworkTarget together with a 500 by 500 size.
        @JvmStatic
        fun loadArtwork(manager: PlaybackManager, item: MediaItemData)
        {
            val context = manager.context

            val metadata = manager.sessionCompat?.b?.metadata

            val charSequence = if (metadata != null) {
                metadata.c.getCharSequence(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            } else {
                null
            }
            val mediaId = charSequence?.toString()

            // The cached bitmap counts only when the session's media ID string equals
            // item.id.toString(); no metadata gives a null ID, which doesn't match.
            if (mediaId == item.id.toString()) {
                var cachedArt: Bitmap? = null
                // A failure while reading the art key is logged, and the code goes on to load the
                // artwork.
                try {
                    cachedArt = metadata!!.c.getParcelable<Bitmap>(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                } catch (e: Exception) {
                    Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e)
                }
                if (cachedArt != null) {
                    return
                }
            }

            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val realDisplayMetrics = DisplayMetrics()

            windowManager.defaultDisplay.getRealMetrics(realDisplayMetrics)

            PlaybackConstants.loadControl

            val options = RequestOptions().centerCrop()

            // The size is passed as mutable IntRef holders initialized to 500 each, so
            // ArtworkTarget receives the holders, not fixed ints.
            val finalWidth = Ref.IntRef()
            finalWidth.element = 500
            val finalHeight = Ref.IntRef()
            finalHeight.element = 500

            val requestManager = Glide.with(context)
            val request = requestManager.asBitmap().load(item.thumbnail)
                .apply(options)
            app.compat.H(
                ArtworkTarget(finalWidth, finalHeight, manager, item),
                request
            )
        }

        // Does nothing without a media session. Otherwise it syncs the notifier's session token,
        // then publishes title, media ID and optional album art. Any Throwable is caught.
        @JvmStatic
        fun updateMediaMetadata(
            manager: PlaybackManager,
            item: MediaItemData,
            bitmap: Bitmap?
        )
        {
            val mediaSession = manager.sessionCompat ?: return

            try
            {
                val connector = manager.mediaSessionConnector

                if (connector != null)
                {
                    val newToken = mediaSession.sessionToken

                    // The token is replaced only when it differs from the stored one; if the
                    // notification is already started, one message 0 is posted, with hasMessages
                    // keeping duplicates out.
                    if (!Util.areEqual(connector.mediaSessionToken, newToken))
                    {
                        connector.mediaSessionToken = newToken

                        if (connector.isNotificationStarted)
                        {
                            val handler = connector.mainHandler

                            if (!handler.hasMessages(0))
                            {
                                handler.sendEmptyMessage(0)
                            }
                        }
                    }
                }

                // Artist is put as null and duration as 0, and the media ID uses the same string
                // form that loadArtwork compares against.
                val builder = MetadataBuilder(21)

                if (bitmap != null)
                {
                    builder.putBitmap(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        bitmap
                    )
                }

                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id.toString())

                val metadata =
                    builder.build()

                mediaSession.e(metadata)
            }
            catch (ignored: Throwable)
            {
                a_2.f()
            }
        }
    }

    /*
     * The player's own events the listeners also hear, and the members the download list calls the
     * audio player by (= audio.AudioPlayer).
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        // These overrides forward the callback's arguments unchanged to every listener.
        for (listener in listeners) listener.onPlaybackStateChanged(playbackState)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        for (listener in listeners) listener.onIsPlayingChanged(isPlaying)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        for (listener in listeners) listener.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    /**
     * The item comes from the current window index, not from the mediaItem argument; getOrNull
     * gives null for -1 or an index past the list, and then no artwork is loaded.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val item = playlist.getOrNull(getCurrentWindowIndex())
        for (listener in listeners) listener.onMediaItemTransition(item)
        if (item != null) loadArtwork(this, item)
    }

    /** Whether the notification follows the player. */
    @set:JvmName("updateNotificationEnabled")
    var notificationEnabled = false
    /** Set by the fading wrapper while a pause fades out. */
    var pausing = false

    /**
     * These properties read and write the older fields, so both names always hold the same value.
     */
    var largeIconRes: Int
        get() = currentArtResId
        set(value) { currentArtResId = value }
    var smallIconRes: Int
        get() = defaultArtResId
        set(value) { defaultArtResId = value }
    var notifier: NotificationController?
        get() = mediaSessionConnector
        set(value) { mediaSessionConnector = value }
    var notificationListener: PlayerNotificationListener? = null
    var mediaSession: MediaSessionCompat?
        get() = sessionCompat
        set(value) { sessionCompat = value }
    var sessionConnector: SessionConnector?
        get() = audioFocusManager
        set(value) { audioFocusManager = value }

    /**
     * The channel's id and name come from the same string resource at IMPORTANCE_LOW; Android
     * doesn't duplicate a channel whose id already exists. The notifier gets the wrapper when
     * enabled and null when disabled.
     */
    fun setNotificationEnabled(enabled: Boolean) {
        notificationEnabled = enabled
        if (enabled) {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(context.getString(2131952259), NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(context.getString(2131952259)).build()
            )
        }
        mediaSessionConnector?.setPlayer(if (enabled) castPlayer else null)
    }

    /**
     * Makes sure there is a player (a released one is built again) and hands on its fading wrapper, so
     * the notification's and the session's stop, previous and next fade as the app's own calls do.
     */
    fun preparePlayer() {
        // After release() the player is null, so this rebuilds it; the notifier gets the wrapper
        // only while notifications are enabled, and the connector always does.
        if (player == null) initPlayer()
        if (notificationEnabled) mediaSessionConnector?.setPlayer(castPlayer)
        audioFocusManager?.setPlayer(castPlayer)
    }

    /** Replaces the playlist and plays it from startIndex (play false only cues it). */
    fun setPlaylist(items: List<MediaItemData>, startIndex: Int = 0, play: Boolean = true) {
        // Each item becomes one window in list order, so playlist positions and window indices
        // match. The shuffle arrays are rebuilt before the seek and before listeners hear the
        // index.
        if (player == null) initPlayer()
        playlist.clear()
        playlist.addAll(items)
        val factory = DefaultMediaSourceFactory(context)
        // A new source each time: the old one's changes reach the player only later.
        concatenatingMediaSource = ConcatenatingMediaSource()
        concatenatingMediaSource.addMediaSources(items.map { item ->
            factory.createMediaSource(MediaItem.Builder().setUri(item.resolveUri()).setMediaId(item.id.toString()).build())
        })
        player?.setMediaSource(concatenatingMediaSource)
        player?.prepare()
        // This must follow prepare and precede setCurrentIndex, since getShuffleIndex reads the
        // arrays it builds.
        updateShuffleOrder()
        // seekTo drops an out-of-range start: with 3 items and startIndex 5, nothing seeks,
        // listeners still hear -1, and no artwork is loaded.
        seekTo(startIndex, C.TIME_UNSET, play)
        // force is true, so listeners hear the start index even when it equals the previous
        // currentIndex.
        setCurrentIndex(startIndex, true)
        playlist.getOrNull(startIndex)?.let { loadArtwork(this, it) }
    }

    /** Drops the listener and stops the progress timer when no active listener is left. */
    fun removeListener(listener: TransitionListener) {
        // removeAll drops every equal entry; addListener keeps at most one anyway.
        listeners.removeAll { it == listener }
        resetQueue()
    }

    fun stopProgressIfInactive() = resetQueue()

    fun loadBitmapResource(resourceId: Int): Bitmap? = convertBitmapResourceToBitmap(resourceId)

    /** The listeners changed: the progress timer runs only while one of them is active. */
    fun notifyListenersChanged() = updateProgressTimer()

    /** Stops playback (the fading wrapper fades out first). */
    fun stopPlayback() {
        // Both are stopped: the wrapper first, then the current player directly.
        castPlayer?.stop()
        currentPlayer?.stop()
    }

    fun prepareQueueItem(item: MediaItemData, index: Int, view: PlayerViewController?) = loadArtworkForView(item, index, view)


    /**
     * Kotlin runs initializers in text order, so this block, placed last, builds the player only
     * after every property above has its value.
     */
    init {
        initPlayer()
    }
}
