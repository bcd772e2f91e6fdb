/*
 * Groups player-side routines for one PlaybackManager: reading and setting the volume of the
 * current Cast session, tearing down an ExoPlayerImpl, applying audio attributes, building a
 * player, adding an analytics listener, pushing seek parameters and assembling bitmap requests for
 * artwork. Both Cast routines first ask the availability check for 0 and fall back quietly on any
 * other result or on a throw, and touch the Cast client only after checkMainThread. release()
 * takes the player apart in a fixed order: listeners receive their last event before the listener
 * set is released, and F0 is set last, after which applyAudioAttributes skips its work.
 */
package app.playback

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.Spatializer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import app.audio.AudioAttributes
import app.bandwidth.DefaultBandwidthMeter
import app.bandwidth.ListenerEntry
import app.cast.CastContext
import app.castclient.SetVolumeCall
import app.castmedia.ProgressListener
import app.compat.Checks
import app.compat.Util
import app.config.SharedConfig
import app.connector.SessionConnector
import app.content.DrawableLoader
import app.download.db.MultiTypeHolder
import app.gallery.DispatchLambda
import app.gallery.PlaybackHelper
import app.imageload.RequestOptions
import app.media.MediaItemData
import app.mediasource.ConcatenatingMediaSource
import app.mediasource.DefaultShuffleOrder
import app.metadata.MetadataBuilder
import app.notification.NotificationController
import app.player.SeekablePlayer
import app.runner.DispatchRunnable
import app.service.PlayerServiceHelper
import app.holder.PayloadHolder
import app.tasks.TaskApiCallBuilder
import app.text.CueGroup
import app.trackselection.DefaultTrackSelector
import app.trackselection.SpatializerListener
import app.util2.Helpers
import app.util2.ServiceVersion
import app.video.ListenerEvent
import app.video.VideoSize
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.n_2
import com.google.android.exoplayer2.p_2
import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.v0_2
import com.google.android.gms.common.internal.Preconditions
import io.reactivex.rxjava3.internal.operators.observable.a_2
import java.util.Arrays
import java.util.Collections
import java.util.Random
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref


/**
 * Library internals that R8 inlined into PlaybackManager (kept out of the build): ExoPlayerImpl's
 * release, setAudioAttributes, builder and seek-parameter internals, an analytics collector hook,
 * the Cast volume calls and Glide's request-builder internals. PlaybackManager calls the public
 * API of the served ExoPlayer 2.19.1 and Glide instead.
 */
internal class PlaybackManagerLibrary(val manager: PlaybackManager) {
    /**
     * Returns 1.0 when the availability check gives anything but 0 or throws, and also when no
     * Cast session is current. With a session it returns the client's volume, or 0.0 when the
     * client is null or not connected. Example: a connected session at volume 0.4 yields 0.4f,
     * while a session whose client dropped yields 0.0f.
     */
    fun castVolume(): Float {
            try {
                if (Helpers.instance.isAvailable(context, ServiceVersion.versionCode) != 0) {
                    return 1.0f
                }
            } catch (e: Throwable) {
                a_2.q()
                return 1.0f
            }
            // This point is reached only after the availability check returned exactly 0.
            val sessionManager = CastContext.getSharedInstance(context).sessionManager
            val session = sessionManager.currentCastSession
            if (session != null) {
                // The cast volume path throws unless it runs on the main thread.
                Preconditions.checkMainThread("Must be called from the main thread.")
                val client = session.castClient
                val castVolume = if (client != null && client.isConnected()) {
                    client.checkConnected()
                    client.volume
                } else {
                    0.0
                }
                return castVolume.toFloat()
            }
            return 1.0f
    }

    /**
     * Writes volume to the current Cast client. It returns without doing anything when the
     * availability check fails or throws, when no session is current, or when the client is null
     * or not connected.
     */
    fun setCastVolume() {
            try {
                if (Helpers.instance.isAvailable(context, ServiceVersion.versionCode) != 0) {
                    return
                }
            } catch (e: Throwable) {
                a_2.q()
                return
            }
            val sessionManager = CastContext.getSharedInstance(context).sessionManager
            val session = sessionManager.currentCastSession
            if (session != null) {
                val castVolume = volume.toDouble()
                Preconditions.checkMainThread("Must be called from the main thread.")
                val client = session.castClient
                if (client != null && client.isConnected()) {
                    // An infinite or NaN value stops here with IllegalArgumentException, before
                    // any call is built, so it never reaches the client.
                    if (castVolume.isInfinite() || castVolume.isNaN()) {
                        throw IllegalArgumentException("Volume cannot be $castVolume")
                    }
                    // The call and its method key are both set on the builder before build(), and
                    // only the built object is passed to doWrite.
                    val callBuilder = TaskApiCallBuilder.create()
                    callBuilder.call = SetVolumeCall(client, castVolume)
                    callBuilder.methodKey = 8411
                    client.doWrite(1, callBuilder.build())
                }
            }
    }

    /**
     * Does nothing when player is null. Otherwise it logs the player's identity hash in hex with
     * the device info and the registered modules, then releases the player's parts one by one.
     */
    fun release() {
        val exoPlayer = player
        if (exoPlayer != null) {
            val builder = StringBuilder("Release ")
                .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [ExoPlayerLib/2.19.1] [")
                .append(Util.DEVICE_DEBUG_INFO).append("] [")
            ExoPlayerLibraryInfo.a
            // The module list is read while holding the ExoPlayerLibraryInfo class lock, so the
            // log gets one consistent read.
            val registeredModules = synchronized(ExoPlayerLibraryInfo::class.java) {
                ExoPlayerLibraryInfo.b
            }
            Checks.logInfo("ExoPlayerImpl", builder.append(registeredModules).append("]").toString())
            exoPlayer.T0()
            val sdkInt = Util.SDK_INT
            // p0 is released here only below API 21.
            if (sdkInt < 21) {
                val audioTrack = exoPlayer.p0
                if (audioTrack != null) {
                    audioTrack.release()
                    exoPlayer.p0 = null
                }
            }
            exoPlayer.a0_2.f(false)
            val focusManager = exoPlayer.b0
            focusManager.f = null
            focusManager.a()
            val internalPlayer = exoPlayer.M_2
            // If the internal player thread is still alive and a0 is unset, message 7 is sent and
            // f0 is called under its lock. The block's result is a0 afterwards, and a dead thread
            // counts as released.
            val released = synchronized(internalPlayer) {
                if (!internalPlayer.a0 && internalPlayer.L.thread.isAlive) {
                    internalPlayer.J.sendEmptyMessage(7)
                    internalPlayer.f0(n_2(internalPlayer, 3), internalPlayer.W)
                    internalPlayer.a0
                } else {
                    true
                }
            }
            // Event 10 is sent only when a0 was still false after that attempt. It is sent before
            // the listener set is released, so listeners still receive it.
            if (!released) {
                exoPlayer.N.sendEvent(10, androidx.core.view.j(3))
            }
            exoPlayer.N.release()
            // Passing null as the token removes every pending callback and message of this
            // handler, not just those of one token.
            exoPlayer.K.handler.removeCallbacksAndMessages(null)
            val analyticsCollector = exoPlayer.S
            val meterListeners =
                (exoPlayer.U as DefaultBandwidthMeter).eventDispatcher.listeners as CopyOnWriteArrayList<ListenerEntry>
            // A CopyOnWriteArrayList iterates over a snapshot, so removing entries inside this
            // loop never throws ConcurrentModificationException.
            for (entry in meterListeners) {
                // The identity check (===) picks only entries holding this exact collector object,
                // and each one is marked released before it is removed.
                if (entry.listener === analyticsCollector) {
                    entry.released = true
                    meterListeners.remove(entry)
                }
            }
            // The playback info is replaced in steps, and each result is stored back into I0
            // before the next step reads it. The last step copies r into p and sets q to 0.
            val playbackInfo = exoPlayer.I0
            if (playbackInfo.o) {
                exoPlayer.I0 = playbackInfo.a()
            }
            val idleInfo = exoPlayer.I0.g(1)
            exoPlayer.I0 = idleInfo
            val resetInfo = idleInfo.b(idleInfo.b)
            exoPlayer.I0 = resetInfo
            resetInfo.p = resetInfo.r
            exoPlayer.I0.q = 0L
            val collector = exoPlayer.S
            val collectorHandler = collector.handler
            Checks.checkStateNotNull(collectorHandler)
            // checkStateNotNull throws first if the collector's handler is null, so the runnable
            // is only posted to an existing handler.
            collectorHandler.post(DispatchRunnable(collector, 2))
            val trackSelector = exoPlayer.J as DefaultTrackSelector
            synchronized(trackSelector.lock) {
                // The Spatializer API exists only from API 32. Below that the helper is left
                // alone, and the whole block runs under trackSelector.lock.
                if (sdkInt >= 32) {
                    val spatializerHelper = trackSelector.spatializerHelper
                    if (spatializerHelper != null) {
                        val spatializerListener = spatializerHelper.spatializerListener as SpatializerListener?
                        if (spatializerListener != null && (spatializerHelper.spatializerHandler as Handler?) != null) {
                            (spatializerHelper.spatializer as Spatializer)
                                .removeOnSpatializerStateChangedListener(spatializerListener)
                            (spatializerHelper.spatializerHandler as Handler).removeCallbacksAndMessages(null)
                            spatializerHelper.spatializerHandler = null
                            spatializerHelper.spatializerListener = null
                        }
                    }
                }
            }
            // These two references are cleared outside the lock, after the spatializer cleanup has
            // finished.
            trackSelector.listener = null
            trackSelector.bandwidthMeter = null
            exoPlayer.H0()
            val surface = exoPlayer.r0
            // r0 is released only when it is non-null and is then set to null, so a later pass
            // finds nothing left to release.
            if (surface != null) {
                surface.release()
                exoPlayer.r0 = null
            }
            // These two writes come last. applyAudioAttributes reads F0 and does nothing once it
            // is true.
            exoPlayer.C0 = CueGroup.EMPTY_TIME_ZERO
            exoPlayer.F0 = true
        }
    }

    /**
     * Builds attributes from bufferSizeMs and fixed values. Unless F0 is set, it stores and
     * forwards them only when they differ from z0 (Util.areEqual also handles nulls) and then
     * queues listener event 20. The focus manager, track selector and focus command steps run on
     * every call. All queued events go out together at flushEvents().
     */
    fun applyAudioAttributes() {
        val attributes = AudioAttributes(bufferSizeMs, 0, 1, 1, 0)
        val exoPlayer = player
        if (exoPlayer != null) {
            val focusManager = exoPlayer.b0
            val listenerSet = exoPlayer.N
            exoPlayer.T0()
            if (!exoPlayer.F0) {
                if (!Util.areEqual(exoPlayer.z0, attributes)) {
                    exoPlayer.z0 = attributes
                    exoPlayer.I0(attributes, 1, 3)
                    listenerSet.queueEvent(20, ListenerEvent(attributes, 14))
                }
                // The focus manager receives the attributes only when fillWithTargetLength is
                // true, and null otherwise.
                focusManager.b(if (fillWithTargetLength) attributes else null)
                exoPlayer.J.setAudioAttributes(attributes)
                val playWhenReady = exoPlayer.f()
                val focusCommand = focusManager.d(exoPlayer.N(), playWhenReady)
                // Worked case: with playWhenReady true and focusCommand 0, the second argument is
                // 2. With focusCommand 1, or with playWhenReady false, it is 1.
                exoPlayer.Q0(focusCommand, if (playWhenReady && focusCommand != 1) 2 else 1, playWhenReady)
                listenerSet.flushEvents()
            }
        }
    }

    fun builder() {
        val builder = p_2(context, availableRenderers)
        // Every configuration step is guarded by !t, and t is set last. After the player is built,
        // any further configuration of this builder fails the check.
        Checks.checkState(!builder.t)
        builder.e = n_2(trackSelector, 1)
        // renderConfig is unwrapped with !!, so a null value throws NullPointerException before t
        // is set.
        val loadControl = renderConfig!!
        Checks.checkState(!builder.t)
        builder.f = n_2(loadControl, 0)
        Checks.checkState(!builder.t)
        builder.j = true
        Checks.checkState(!builder.t)
        builder.t = true
        val exoPlayer = ExoPlayerImpl(builder)
    }

    /**
     * Each call with a non-null player adds a new PlaybackAnalyticsListener to the collector's
     * list, so two calls register two listeners.
     */
    fun analytics() {
        val player2 = player
        if (player2 != null) {
            val analyticsListener = PlaybackAnalyticsListener()
            val collector = player2.S
            collector.listeners.add(analyticsListener)
        }
    }

    /**
     * In Kotlin, != compares with equals. An equal value is neither stored again nor sent, and a
     * changed one is stored before message 5 carries it to the internal player's handler.
     */
    fun seekParameters() {
            if (player3.l0 != seekParameters) {
                player3.l0 = seekParameters
                player3.M_2.J.obtainMessage(5, seekParameters).sendToTarget()
            }
    }

    fun artworkRequest() {
        val request = RequestBuilder(requestManager.c, requestManager, Bitmap::class.java, requestManager.e)
            .apply(RequestManager.M)
            .I(itemArtwork)
            .centerCrop() as RequestBuilder<Bitmap>
    }

    fun sharedConfig() {
        var sharedConfig: SharedConfig? = null

    }

    /**
     * Same construction as artworkRequest, but for item.thumbnail. The options are applied after
     * M, so where both set the same option, the value from options wins.
     */
    fun artworkRequest2() {
            val request = RequestBuilder(requestManager.c, requestManager, Bitmap::class.java, requestManager.e)
                .apply(RequestManager.M)
                .I(item.thumbnail)
                .apply(options)
    }

}
