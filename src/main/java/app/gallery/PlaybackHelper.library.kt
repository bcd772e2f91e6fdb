// The library parts R8 merged into PlaybackHelper (ExoPlayer ForwardingPlayer/DRM/track selection internals,
// Custom Tabs, Glide DiskLruCache, FCM auto-init, GMA event builder); the image viewer and the promotion banner's
// auto-slide are in PlaybackHelper.kt. Out of the build (out.txt).
package app.gallery

import android.app.ActivityOptions
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.DataSetObserver
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.Spatializer
import android.net.Uri
import android.opengl.Matrix
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import appcore.CoreApp
import audio.PlaybackAudioAttributes
import banner.Listener
import banneradapter.BannerAdapter
import buffers.ByteBuffer
import captions.CaptionGroup
import com.code.app.easybanner.view.BannerViewPager
import com.code.app.view.download.DownloadItemListener
import com.google.android.exoplayer2.A_2
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.J0_2
import com.google.android.exoplayer2.J_2
import com.google.android.exoplayer2.K_2
import com.google.android.exoplayer2.L0_2
import com.google.android.exoplayer2.Y
import com.google.android.exoplayer2.a0
import com.google.android.exoplayer2.p0_2
import com.google.android.exoplayer2.r0_2
import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.w0_2
import com.google.android.gms.common.internal.G_2
import com.google.android.gms.internal.ads.Gp
import com.google.android.gms.internal.ads.Hm
import com.google.android.gms.internal.ads.Ji
import com.google.android.gms.internal.ads.M1_2
import com.google.android.gms.internal.ads.O9_2
import com.google.android.gms.internal.ads.OG
import com.google.android.gms.internal.ads.P1_2
import com.google.android.gms.internal.ads.PG
import com.google.android.gms.internal.ads.R3_2
import com.google.android.gms.internal.ads.TG
import com.google.android.gms.internal.ads.T_2
import com.google.android.gms.internal.ads.UG
import com.google.android.gms.internal.ads.WG
import com.google.android.gms.internal.ads.Wu
import com.google.android.gms.internal.ads.ZG
import com.google.android.gms.internal.ads.c0_2
import com.google.android.gms.internal.ads.ct
import com.google.android.gms.internal.ads.dv
import com.google.android.gms.internal.ads.g3_2
import com.google.android.gms.internal.ads.i0_2
import com.google.android.gms.internal.ads.j3_2
import com.google.android.gms.internal.ads.qf
import com.google.android.gms.internal.ads.sj
import com.google.android.gms.internal.ads.t3_2
import com.google.android.gms.internal.ads.tv
import com.google.android.gms.internal.ads.wu
import com.google.common.collect.U_2
import com.google.firebase.messaging.FirebaseMessaging
import compat.Checks
import compat.TimedValueQueue
import app.compat.Util
import components.EventBus
import customtabs.ActivityOptionsFactory
import customtabs.CustomTabsSession
import customtabs.CustomTabsUtil
import customtabs.SessionCallback
import customtabs.ShareIdentityHelper
import dialogs.DialogBuilder
import diskcache.CacheEntry
import diskcache.DiskCache
import drm.KeyRequest
import drm.MediaDrmCallbackException
import drm.ProvisionRequest
import events.Subscriber
import hooks.HelperTask
import host.MediaViewerHost
import intents.IntentBundle
import io.reactivex.rxjava3.internal.operators.observable.g_2
import logging.Logger2
import metadata.ByteArrayProvider
import options.MediaViewerConfig
import pager.BaseViewPager
import playback.ControlAction
import playback.FadeAction
import playback.IdleAction
import playback.PlayWhenReadyAction
import app.playback.PlaybackManager
import playback.SeekAction
import app.playback.TimerTaskRunnable
import app.playback.TransitionListener
import app.playback.TransitionState
import registry.Registry
import reporting.EventContinuation
import selection.SelectionParameters
import app.measurement2.PreferenceHolder
import tasks.TaskResult
import tasks.TaskScheduler
import tasks.TaskSource
import app.tasks.DataSourceReader
import app.tasks.DataSourceWrapper
import app.tasks.DataSpec
import app.tasks.HttpDataSource
import app.tasks.HttpResponseException
import video.VideoFrameSink
import video.VideoFrameSource
import video.VideoSize
import app.runner.MediaViewerController
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

/**
 * One class with many unrelated roles, each set up by its own constructor. Which of target, extra,
 * holder and enabled a method reads, and what it casts them to, depends on the constructor used.
 * Most overrides forward to the player in target, and some wrap play, pause, stop, seek and skip
 * in 600 ms volume fades through a PlaybackManager. Other methods build a Custom Tabs intent, post
 * DRM requests, edit a disk cache entry, cache a preference string, decide Firebase Messaging
 * auto-init, report events, or test audio spatialization. Calling a method on an instance from
 * another constructor throws at the cast.
 */
class PlaybackHelperLib : w0_2, T_2, WG {

    /**
     * The main object of the instance, depending on the constructor: a player, Intent, lock,
     * Spatializer, HttpDataSource, CacheEntry, preference key, and so on.
     */
    @JvmField
    val target: Any?

    @JvmField
    var extra: Any? = null

    /**
     * The secondary object, for example the PlaybackManager used for fades, the DiskCache owning
     * an entry, the header map for key requests, or a SparseArray of track outputs.
     */
    @JvmField
    var holder: Any? = null

    /**
     * Its meaning depends on the constructor. It switches fades on for the player wrapper, sets
     * the instant-apps extra for the Custom Tabs intent, and forces the default license URL for
     * DRM. It also marks whether a stored value or the auto-init flag has already been loaded.
     */
    @JvmField
    var enabled = false

    /**
     * Pairs a ReentrantLock with a LongArray and a BooleanArray, both of length size.
     */
    constructor(size: Int) {
        target = ReentrantLock()
        extra = LongArray(size)
        holder = BooleanArray(size)
    }

    /**
     * Kind 16 prepares a VIEW intent with enabled set to true, matching the CustomTabsSession
     * constructor without a session. Any other kind allocates two 16-float arrays and a
     * TimedValueQueue.
     */
    constructor(kind: Int, flag: Boolean) {
        when (kind) {
            16 -> {
                target = Intent("android.intent.action.VIEW")
                extra = g_2(27)
                enabled = true
            }
            else -> {
                target = FloatArray(16)
                extra = FloatArray(16)
                holder = TimedValueQueue(0)
            }
        }
    }

    /**
     * Keeps the player in both target and extra and switches fades on. Play, pause, stop, seek and
     * skip then go through the PlaybackManager's volume animation.
     */
    constructor(pb: PlaybackManager, player: A_2) {
        holder = pb
        target = player
        extra = player
        enabled = true
    }

    constructor(source: VideoFrameSource?, sink: VideoFrameSink?) {
        target = sink
        ArrayDeque<Any?>()
        ArrayDeque<Any?>()
        enabled = true
        val unknownSize = VideoSize.UNKNOWN
    }

    /**
     * extra gets a BooleanArray with one slot per cache value, but only when the entry is not yet
     * readable. openCacheFile sets slot 0 of that array.
     */
    constructor(listener: DiskCache, cacheSpan: CacheEntry) {
        holder = listener
        target = cacheSpan
        extra = if (cacheSpan.readable) null else BooleanArray(listener.valueCount)
    }

    /**
     * The key is passed to G_2.e before it is stored. getStoredValue and storeValue both use it as
     * the preference key.
     */
    constructor(preferences: PreferenceHolder?, key: String?) {
        holder = preferences
        G_2.e(key)
        target = key
    }

    /**
     * The buffer holds 8192 bytes when b is true and 1024 otherwise, and it starts unmarked in the
     * AtomicMarkableReference.
     */
    constructor(provider: ByteArrayProvider?, b: Boolean) {
        holder = provider
        extra = AtomicReference<Any?>(null)
        enabled = b
        val buffer = ByteBuffer(if (b) 8192 else 1024)
        target = AtomicMarkableReference<Any?>(buffer, false)
    }

    /**
     * With no context, no AudioManager from qf.s, or Gp.e returning true, all four fields are set
     * to null or false. Otherwise the Spatializer is kept, and enabled records whether
     * immersiveAudioLevel is non-zero. A UG is then registered for state changes on a Handler for
     * the current thread's looper; Handler(looper!!) needs the calling thread to have a Looper.
     */
    constructor(playbackParams: Context?, config: ZG?) {
        val audioManager: AudioManager? =
            if (playbackParams == null) null else qf.s(playbackParams)

        if (audioManager != null && !Gp.e(playbackParams)) {
            val spatializer = audioManager.spatializer
            target = spatializer
            enabled = spatializer.immersiveAudioLevel != 0
            val spatializerHelper = UG(config)
            holder = spatializerHelper
            val looper = Looper.myLooper()
            qf.p(looper)
            val mainHandler = Handler(looper!!)
            extra = mainHandler
            spatializer.addOnSpatializerStateChangedListener(j3_2(2, mainHandler), spatializerHelper)
        } else {
            target = null
            enabled = false
            extra = null
            holder = null
        }
    }

    /**
     * Holds what reportEvent needs: the context, the executor for continuations, the task to
     * continue from, and whether reporting is initialized.
     */
    constructor(contextStoppable: Context?, executor: Executor?, result: TaskResult?, initialized: Boolean) {
        target = contextStoppable
        extra = executor
        holder = result
        enabled = initialized
    }

    /**
     * enabled records whether the platform reports a non-zero immersive audio level.
     */
    constructor(messagingSpatializer: Spatializer) {
        target = messagingSpatializer
        enabled = messagingSpatializer.immersiveAudioLevel != 0
    }

    /**
     * Track outputs created for the wrapped output are cached in holder by track id.
     */
    constructor(output: T_2?, adsUsedNotifier: M1_2?) {
        target = output
        extra = adsUsedNotifier
        holder = SparseArray<Any?>()
    }

    /**
     * modes is indexed by the first argument passed to p.
     */
    constructor(selector: ZG?, parameters: TG?, adaptive: Boolean, modes: IntArray?) {
        target = selector
        extra = parameters
        enabled = adaptive
        holder = modes
    }

    constructor(b: t3_2?) {
        enabled = false
        target = null
        extra = null
        holder = b
    }

    constructor(messaging: FirebaseMessaging?, subscriber: Subscriber?) {
        holder = messaging
        target = subscriber
    }

    constructor(value: Any?, callback: g3_2?) {
        enabled = false
        target = value
        extra = callback
        holder = null
    }

    /**
     * checkArgument rejects forcing the default license URL when that URL is null or empty. holder
     * starts as an empty map of extra request headers.
     */
    constructor(defaultLicenseUrl: String?, forceDefaultLicenseUrl: Boolean, dataSourceFactory: HttpDataSource?) {
        Checks.checkArgument(!forceDefaultLicenseUrl || !TextUtils.isEmpty(defaultLicenseUrl))
        target = dataSourceFactory
        extra = defaultLicenseUrl
        enabled = forceDefaultLicenseUrl
        holder = HashMap<String, String>()
    }

    /**
     * holder gets a HelperTask that refers back to this instance.
     */
    constructor(logger: Logger2?, registry: Registry?) {
        holder = HelperTask(this, 1)
        extra = logger
        target = registry
    }


    /**
     * With a session, the intent is pinned to the session's package and carries the session's
     * callback binder under the session extra, which build then leaves as it is. Without a
     * session, build adds a null binder instead.
     */
    constructor(configWrapper: CustomTabsSession?) {
        target = Intent("android.intent.action.VIEW")
        extra = g_2(27)
        enabled = true

        if (configWrapper != null) {
            (target as Intent).setPackage(configWrapper.componentName.packageName)
            val sessionCallback: SessionCallback = configWrapper.callback
            val bundle = Bundle()
            bundle.putBinder("android.support.customtabs.extra.SESSION", sessionCallback)
            (target as Intent).putExtras(bundle)
        }
    }

    override fun A(): p0_2? {
        return (target as A_2).A()
    }

    /**
     * When reporting is not initialized, returns a continuation with Ji and builds no event.
     * Otherwise fills an R3_2 builder with the package name, the timestamp and the static version,
     * calling builder.d() before each field. It adds the exception's stack trace and class name,
     * the message and the detail only when each is non-null. The task in holder is then continued
     * on extra with an EventContinuation for eventType.
     */
    fun reportEvent(eventType: Int, timestamp: Long, exception: Exception?, detail: String?, message: String?): TaskResult? {
        if (!enabled) {
            return (holder as TaskScheduler).continueWith(extra as Executor, Ji(27, 0.toByte()))
        }

        val context: Context = target as Context
        val builder = R3_2.w()
        val packageName: String = context.packageName
        builder.d()
        R3_2.x(builder.e as R3_2, packageName)
        builder.d()
        R3_2.B(builder.e as R3_2, timestamp)
        val currentVersion: Int = version
        builder.d()
        R3_2.D(builder.e as R3_2, currentVersion)

        if (exception != null) {
            val marker = wu.a
            val stringWriter = StringWriter()
            exception.printStackTrace(PrintWriter(stringWriter))
            val stacktrace = stringWriter.toString()
            builder.d()
            R3_2.C(builder.e as R3_2, stacktrace)
            val exceptionName: String = exception.javaClass.name
            builder.d()
            R3_2.A(builder.e as R3_2, exceptionName)
        }

        if (message != null) {
            builder.d()
            R3_2.y(builder.e as R3_2, message)
        }

        if (detail != null) {
            builder.d()
            R3_2.z(builder.e as R3_2, detail)
        }

        return (holder as TaskScheduler).continueWith(extra as Executor, EventContinuation(builder, eventType))
    }

    /**
     * With fades on and p0 true, sets the volume to 0, calls the player's B, then fades up to 1
     * over 600 ms. With p0 false, it notifies every TransitionListener of PAUSED and fades to 0
     * over 600 ms with two PlayWhenReadyAction callbacks, without calling the player directly
     * here. With fades off, the call goes straight to the player.
     */
    override fun B(p0: Boolean) {
        val player = target as A_2
        val playback = holder as PlaybackManager

        if (enabled) {
            if (p0) {
                playback.pausing = false
                setVolume(0.0F)
                player.B(p0)
                playback.setVolumeAnimated(1.0F, true, 600L, FadeAction(this, 3), FadeAction(this, 4))
                return
            }
            playback.pausing = true
            for (listener in playback.listeners as ConcurrentLinkedQueue<TransitionListener>) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(
                0.0F, true, 600L,
                PlayWhenReadyAction(playback, this, p0, 0),
                PlayWhenReadyAction(playback, this, p0, 1)
            )
            return
        }
        player.B(p0)
    }

    override fun C(p0: Int) {
        (target as A_2).C(p0)
    }

    /**
     * Calls T0 on the player before reading its W field. K, X, a0, g0, i0 and o use the same
     * pattern.
     */
    override fun D(): Long {
        val player = target as A_2
        player.T0()
        return player.W
    }

    override fun E(): Long {
        return (target as A_2).E()
    }

    /**
     * Registers the listener wrapped in a K_2 tied to this instance, through the player's N.a; s
     * passes the same kind of wrapper.
     */
    override fun F(p0: u0_2?) {
        val player = target as A_2
        val listener = K_2(this, p0)
        player.N.a(listener)
    }

    /**
     * Adds a null session binder if none is set, the instant-apps flag from enabled, and share
     * state 0. It then adds an Accept-Language header from the default locale, unless the header
     * bundle already has one. On API 34 and above, it creates basic ActivityOptions if none exist
     * and turns identity sharing off. The options bundle, or null, goes into the IntentBundle with
     * the intent.
     */
    fun build(): IntentBundle {
        val intent = target as Intent
        val hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION")
        val noOptions: Bundle? = null
        if (!hasSession) {
            val sessionBundle = Bundle()
            // The session extra is added even with a null binder, so the intent always carries
            // that key.
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
            intent.putExtras(sessionBundle)
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", enabled)
        intent.putExtras(Bundle())
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        val sdkInt = Build.VERSION.SDK_INT
        val locale = CustomTabsUtil.getDefaultLocale()
        if (!TextUtils.isEmpty(locale)) {
            // An existing header bundle is reused so its other headers stay. Accept-Language is
            // only set when it is absent, which leaves a caller's value in place.
            val headers: Bundle = if (intent.hasExtra("com.android.browser.headers")) {
                intent.getBundleExtra("com.android.browser.headers")!!
            } else {
                Bundle()
            }
            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", locale)
                intent.putExtra("com.android.browser.headers", headers)
            }
        }
        if (sdkInt >= 34) {
            if (holder == null) {
                holder = ActivityOptionsFactory.makeBasic()
            }
            ShareIdentityHelper.setShareIdentityEnabled(holder as ActivityOptions, false)
        }
        val options = holder as ActivityOptions?
        val startBundle = if (options != null) options.toBundle() else noOptions
        return IntentBundle(25, intent, startBundle)
    }

    override fun H(): Long {
        return (target as A_2).H()
    }

    override fun I(): L0_2? {
        return (target as A_2).I()
    }

    override fun J(p0: Long) {
        (target as A_2).J(p0)
    }

    override fun K(): CaptionGroup? {
        val player = target as A_2
        player.T0()
        return player.C0
    }

    override fun L(): Int {
        return (target as A_2).L()
    }

    override fun M(): Int {
        return (target as A_2).M()
    }

    override fun N(): Int {
        return (target as A_2).N()
    }

    override fun O(): Int {
        return (target as A_2).O()
    }

    override fun P(p0: Int): Boolean {
        return (target as A_2).P(p0)
    }

    override fun Q(p0: SurfaceView?) {
        (target as A_2).Q(p0)
    }

    /**
     * Calls B(true) directly on the player, so this path skips the fade logic in this class's B.
     */
    override fun R() {
        (target as A_2).B(true)
    }

    override fun S(): Boolean {
        return (target as A_2).S()
    }

    override fun T(p0: Int) {
        (target as A_2).T(p0)
    }

    override fun U(): Int {
        return (target as A_2).U()
    }

    override fun V(): J0_2? {
        return (target as A_2).V()
    }

    /**
     * Returns the player's T field directly, without calling T0 first.
     */
    override fun W(): Looper? {
        return (target as A_2).T
    }

    override fun X(): Boolean {
        val player = target as A_2
        player.T0()
        return player.g0
    }

    /**
     * Builds a 16-bit PCM AudioFormat from the track's channel count and asks the Spatializer
     * whether it can spatialize that format. An audio/eac3-joc track that reports 16 channels is
     * treated as 12, so it gets a 12-channel mask. The sample rate is set only when it is known,
     * meaning not -1.
     */
    fun canBeSpatialized2(audioAttributes: PlaybackAudioAttributes, p1: J_2): Boolean {
        val sampleMimeType = p1.N
        val channelCount: Int = p1.a0
        val normalizedChannelCount: Int =
            if ("audio/eac3-joc" == sampleMimeType && channelCount == 16) 12 else channelCount
        val format = AudioFormat.Builder().setEncoding(2).setChannelMask(Util.getAudioTrackChannelConfig(normalizedChannelCount))

        val sampleRate = p1.b0
        if (sampleRate != -1) {
            format.setSampleRate(sampleRate)
        }
        return (target as Spatializer).canBeSpatialized(
            audioAttributes.getPlatformAttributes().audioAttributes as AudioAttributes,
            format.build()
        )
    }

    override fun Z(): SelectionParameters? {
        return (target as A_2).Z()
    }

    override fun a(): r0_2? {
        return (target as A_2).a()
    }

    override fun a0(): Int {
        val player = target as A_2
        player.T0()
        return player.f0
    }

    override fun b(p0: r0_2?) {
        (target as A_2).b(p0)
    }

    override fun b0(): Long {
        return (target as A_2).b0()
    }

    override fun c(): Boolean {
        return (target as A_2).c()
    }

    /**
     * With fades on, announces PAUSED to every listener and fades to 0 over 600 ms with
     * ControlAction callbacks 0 and 1, without calling the player here. With fades off, it calls
     * c0 on the player.
     */
    override fun c0() {
        val playback = holder as PlaybackManager

        if (enabled) {
            for (listener in playback.listeners as ConcurrentLinkedQueue<TransitionListener>) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(0.0F, true, 600L, ControlAction(this, playback, 0), ControlAction(this, playback, 1))
            return
        }
        (target as A_2).c0()
    }

    override fun d(): Long {
        return (target as A_2).d()
    }

    override fun d0() {
        (target as A_2).d0()
    }

    /**
     * A seek to another item with fades on fades out over 600 ms and returns, passing the index
     * and position to two SeekAction callbacks. A seek within the current item fades back up to 1,
     * then seeks at once. With fades off, any seek goes straight to t0 with false.
     */
    override fun e(mediaItemIndex: Int, positionMs: Long) {
        val playback = holder as PlaybackManager

        // extra holds the same player as target; its O() result is compared with the requested
        // index.
        if ((extra as A_2).O() != mediaItemIndex) {
            if (enabled) {
                playback.setVolumeAnimated(
                    0.0F, true, 600L,
                    SeekAction(this, mediaItemIndex, positionMs, playback, 0),
                    SeekAction(this, mediaItemIndex, positionMs, playback, 1)
                )
                return
            }
        } else {
            playback.setVolumeAnimated(1.0F, true, 600L, FadeAction(this, 2), IdleAction(1))
        }
        (target as A_2).t0(mediaItemIndex, positionMs, false)
    }

    override fun e0(p0: TextureView?) {
        (target as A_2).e0(p0)
    }

    override fun f(): Boolean {
        return (target as A_2).f()
    }

    override fun f0() {
        (target as A_2).f0()
    }

    override fun g() {
        (target as A_2).g()
    }

    override fun g0(): a0? {
        val player = target as A_2
        player.T0()
        return player.o0
    }

    override fun getCurrentPosition(): Long {
        return (target as A_2).getCurrentPosition()
    }

    override fun getDuration(): Long {
        return (target as A_2).getDuration()
    }

    override fun h(): Y? {
        return (target as A_2).h()
    }

    override fun i(p0: Boolean) {
        (target as A_2).i(p0)
    }

    override fun i0(): Long {
        val player = target as A_2
        player.T0()
        return player.V
    }

    override fun isPlaying(): Boolean {
        return (target as A_2).isPlaying()
    }

    override fun j(p0: SelectionParameters?) {
        (target as A_2).j(p0)
    }

    override fun k(): Long {
        return (target as A_2).k()
    }

    /**
     * Uses the request's license URL, unless the default URL is forced or the request has none.
     * For example, forced false with an empty request URL falls back to extra. Content-Type is
     * text/xml for PlayReady, with a SOAPAction header added; application/json for ClearKey; and
     * application/octet-stream otherwise. Headers in holder are copied under its lock after these,
     * so they override matching keys. With no URL at all, it throws MediaDrmCallbackException
     * wrapping "No license URL" with an empty Uri.
     */
    @Throws(MediaDrmCallbackException::class)
    fun executeKeyRequest(uuid: UUID?, request: KeyRequest): ByteArray {
        var url: String? = request.licenseServerUrl
        if (enabled || TextUtils.isEmpty(url)) {
            url = extra as String?
        }
        if (!TextUtils.isEmpty(url)) {
            val requestProperties = HashMap<String, String>()
            val playReadyUuid = C.PLAYREADY_UUID
            requestProperties["Content-Type"] =
                if (playReadyUuid == uuid) "text/xml"
                else if (C.CLEARKEY_UUID == uuid) "application/json" else "application/octet-stream"
            if (playReadyUuid == uuid) {
                requestProperties["SOAPAction"] = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"
            }
            synchronized(holder as HashMap<String, String>) {
                requestProperties.putAll(holder as HashMap<String, String>)
            }
            return executeRequest(target as HttpDataSource, url, request.data, requestProperties)
        }
        val emptyHeaders = Collections.emptyMap<String, String>()
        val uri = Uri.EMPTY
        Checks.checkNotNull(uri, "The uri must be set.")
        val dataSpec = DataSpec(uri, 0L, 1, null, emptyHeaders, 0L, -1L, null, 0)
        val responseHeaders = U_2.I
        val cause = IllegalStateException("No license URL")
        throw MediaDrmCallbackException(dataSpec, uri, responseHeaders, 0L, cause)
    }

    override fun l(): Int {
        return (target as A_2).l()
    }

    /**
     * Forwards to the wrapped output. Then, if z was ever called with a p1 other than 3, sets i on
     * every cached P1_2.
     */
    override fun m() {
        (target as T_2).m()

        if (enabled) {
            var i = 0
            while (true) {
                val outputs = holder as SparseArray<*>
                if (i >= outputs.size()) {
                    return
                }
                (outputs.valueAt(i) as P1_2).i = true
                i++
            }
        }
    }

    /**
     * The URL is defaultUrl plus "&signedRequest=" plus the request data decoded as UTF-8. It is
     * sent with no body and no extra headers.
     */
    @Throws(MediaDrmCallbackException::class)
    fun fetchProvisioning(x: ProvisionRequest): ByteArray {
        val capableProvisionUri: String = x.defaultUrl + "&signedRequest=" + Util.fromUtf8Bytes(x.data)
        return executeRequest(
            target as HttpDataSource,
            capableProvisionUri,
            null,
            Collections.emptyMap()
        )
    }

    override fun n(p0: TextureView?) {
        (target as A_2).n(p0)
    }

    /**
     * Only the entry's current editor may open its file; any other caller gets
     * IllegalStateException. Under the cache's lock, it marks slot 0 in extra for an unreadable
     * entry, takes dirty file 0, and ensures the cache directory exists before returning the file.
     */
    fun openCacheFile(): File? {
        val file: File?
        synchronized(holder as DiskCache) {
            val entry = target as CacheEntry
            if (entry.currentEditor !== this) {
                throw IllegalStateException()
            }
            if (!entry.readable) {
                (extra as BooleanArray)[0] = true
            }
            file = entry.dirtyFiles[0]
            (holder as DiskCache).directory.mkdirs()
        }
        return file
    }

    override fun o(): VideoSize? {
        val player = target as A_2
        player.T0()
        return player.G0
    }

    /**
     * Runs its body once, because enabled is set at the end and later calls return at once. extra
     * gets the flag from preferences or the manifest. Only when neither has one does it subscribe
     * a handler on the EventBus's default executor.
     */
    @Synchronized
    fun initAutoInit() {
        if (enabled) {
            return
        }
        extra = readAutoInitFlag()
        if (extra == null) {
            val handler = com.google.gson.internal.b_2(18)
            val eventBus = target as EventBus
            eventBus.subscribe(eventBus.defaultExecutor, handler)
        }
        enabled = true
    }

    /**
     * Builds one PG per track in p1, for p1.a tracks in all. Each PG gets the p2 value at that
     * track's index and the adaptive flag from enabled. Storage starts at 4 slots and is copied to
     * the capacity Wu.i returns whenever that exceeds the current length.
     */
    override fun p(p0: Int, p1: O9_2, p2: IntArray): tv? {
        val parameters = extra as TG
        val og = OG(target as ZG, parameters)
        val mode = (holder as IntArray)[p0]
        val emptyList = dv.e
        ct.g(4, "initialCapacity")
        var items = arrayOfNulls<Any>(4)
        var trackIndex = 0
        var count = 0
        while (trackIndex < p1.a) {
            val adaptive = enabled
            val track = PG(p0, p1, trackIndex, parameters, p2[trackIndex], adaptive, og)
            val length = items.size
            val newCount = count + 1
            val capacity = Wu.i(length, newCount)
            if (capacity > length) {
                items = Arrays.copyOf(items, capacity)
            }
            items[count] = track
            trackIndex++
            count = newCount
        }
        return dv.l(count, items)
    }

    /**
     * Loads the flag if needed, then returns it. When neither preferences nor the manifest set
     * one, it falls back to the app's default data-collection setting.
     */
    @Synchronized
    fun isAutoInitEnabled(): Boolean {
        initAutoInit()
        val flag = extra as Boolean?
        return flag ?: (holder as FirebaseMessaging).a.isDataCollectionDefaultEnabled()
    }

    override fun pause() {
        (target as A_2).B(false)
    }

    override fun q() {
        (target as A_2).q()
    }

    /** Returns the auto-init flag from shared preferences or manifest metadata, or null if unset. */
    fun readAutoInitFlag(): Boolean? {
        val app: CoreApp = (holder as FirebaseMessaging).a
        app.checkNotDeleted()
        val context: Context = app.context
        val prefs = context.getSharedPreferences("com.google.firebase.messaging", 0)
        // A value stored in shared preferences takes precedence over the manifest metadata.
        if (prefs.contains("auto_init")) {
            return prefs.getBoolean("auto_init", false)
        }
        try {
            val packageManager: PackageManager? = context.packageManager
            if (packageManager != null) {
                // Flag 128 asks for meta-data in the ApplicationInfo; without it, metaData would
                // be null.
                val applicationInfo: ApplicationInfo? = packageManager.getApplicationInfo(context.packageName, 128)
                if (applicationInfo != null) {
                    val metaData: BaseBundle? = applicationInfo.metaData
                    if (metaData != null && metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                        return metaData.getBoolean("firebase_messaging_auto_init_enabled")
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Missing package info counts as unset.
        }
        return null
    }

    override fun r(p0: c0_2?) {
        (target as T_2).r(p0)
    }

    /**
     * Passes the listener wrapped in a K_2 tied to this instance, the same kind of wrapper that F
     * registers.
     */
    override fun s(p0: u0_2?) {
        (target as A_2).s(K_2(this, p0))
    }

    fun setVolume(v: Float) {
        (target as A_2).N0(v)
    }

    /**
     * With fades on, announces PAUSED to every listener and fades to 0 over 600 ms with two
     * FadeAction callbacks, without stopping the player here. With fades off, it stops the player
     * directly.
     */
    override fun stop() {
        val playback = holder as PlaybackManager

        if (enabled) {
            for (listener in playback.listeners as ConcurrentLinkedQueue<TransitionListener>) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(0.0F, true, 600L, FadeAction(playback, this), FadeAction(this, playback))
            return
        }
        (target as A_2).stop()
    }

    override fun t() {
        (target as A_2).t()
    }

    /**
     * Ends this edit through DiskCache.completeEdit with false.
     */
    @Throws(IOException::class)
    fun abort() {
        DiskCache.completeEdit(holder as DiskCache, this, false)
    }

    override fun v(): Int {
        return (target as A_2).v()
    }

    override fun w(p0: SurfaceView?) {
        (target as A_2).w(p0)
    }

    /**
     * Reads the preference only on the first call and caches it in extra. Later calls return that
     * copy, so changes made to the preference outside storeValue are not seen.
     */
    fun getStoredValue(): String? {
        if (!enabled) {
            enabled = true
            extra = (holder as PreferenceHolder).getPreferences().getString(target as String?, null)
        }
        return extra as String?
    }

    /**
     * Returns the same value as the player's O(); there is no separate state behind it.
     */
    override fun x(): Int {
        return (target as A_2).O()
    }

    /**
     * Writes with apply and updates the cached copy at once, so getStoredValue returns v right
     * away. enabled is left as it is, so a getStoredValue that has not run yet still reads
     * preferences once.
     */
    fun storeValue(v: String?) {
        val editor = (holder as PreferenceHolder).getPreferences().edit()
        editor.putString(target as String?, v)
        editor.apply()
        extra = v
    }

    /**
     * With fades on, announces PAUSED and fades out with ControlAction callbacks 2 and 3.
     * Otherwise it skips directly with skipToNextPlayable on the player in extra.
     */
    override fun y() {
        val playback = holder as PlaybackManager

        if (enabled) {
            for (listener in playback.listeners as ConcurrentLinkedQueue<TransitionListener>) {
                listener.onStateChanged(TransitionState.PAUSED)
            }
            playback.setVolumeAnimated(0.0F, true, 600L, ControlAction(this, playback, 2), ControlAction(this, playback, 3))
            return
        }
        skipToNextPlayable(extra as A_2)
    }

    fun reportError(eventType: Int, timestamp: Long, exception: Exception?) {
        reportEvent(eventType, timestamp, exception, null, null)
    }

    /**
     * For p1 equal to 3, one P1_2 per id is created once, wrapping the underlying output with the
     * M1_2 from extra, and reused on later calls. Any other p1 is passed straight through and sets
     * enabled, which makes m flag every cached output.
     */
    override fun z(p0: Int, p1: Int): i0_2? {
        val extractorOutput = target as T_2

        if (p1 != 3) {
            enabled = true
            return extractorOutput.z(p0, p1)
        }

        val trackOutputs = holder as SparseArray<Any?>
        val output = trackOutputs.get(p0) as P1_2?
        if (output != null) {
            return output
        }

        val created = P1_2(extractorOutput.z(p0, 3), extra as M1_2)
        trackOutputs.put(p0, created)
        return created
    }

    fun reportStatus(eventType: Int, timestamp: Long) {
        reportEvent(eventType, timestamp, null, null, null)
    }

    companion object {

        /**
         * Shared by all instances and written into every event that reportEvent builds. It is
         * volatile, so a change made on another thread is seen by the next report.
         */
        @JvmField
        @Volatile
        var version = 1

        /**
         * Starts from identity and fills elements 0, 2, 8 and 10 from rotation[8] and
         * rotation[10], normalized by their combined length. For example, 3 and 4 give length 5,
         * so matrix[0] and matrix[10] are 0.8, matrix[2] is 0.6 and matrix[8] is -0.6. When both
         * inputs are 0, the length is 0 and those entries become NaN.
         */
        @JvmStatic
        fun setRotationMatrix(matrix: FloatArray, rotation: FloatArray) {
            Matrix.setIdentityM(matrix, 0)
            val z = rotation[10]
            val x = rotation[8]
            val length = Math.sqrt((x * x + z * z).toDouble()).toFloat()
            val cos = rotation[10] / length
            matrix[0] = cos
            val sin = rotation[8]
            matrix[2] = sin / length
            matrix[8] = -sin / length
            matrix[10] = cos
        }

        /**
         * Does nothing on a timeline for which p() is true, or when the player's c() is true.
         * Otherwise it seeks to the index from m0 at position -9223372036854775807 when m0 is not
         * -1, or back to position 0 of the current index.
         */
        @JvmStatic
        fun skipToNextPlayable(player: A_2) {
            val timeline: J0_2 = player.V()
            if (!timeline.p() && !player.c()) {
                val windowIndex: Int = player.O()
                val otherWindowIndex: Int = player.m0()
                if (otherWindowIndex != -1) {
                    player.t0(otherWindowIndex, -9223372036854775807L, false)
                    return
                }
                player.t0(windowIndex, 0L, false)
            }
        }

        /** Posts the request to the given URL, following up to five 307/308 redirects, and returns the response body. */
        @JvmStatic
        @Throws(MediaDrmCallbackException::class)
        fun executeRequest(
            dataSource: HttpDataSource,
            url: String?,
            httpBody: ByteArray?,
            requestProperties: Map<String, String>
        ): ByteArray {
            val wrappedDataSource = DataSourceWrapper(dataSource.createDataSource())
            val emptyHeaders = Collections.EMPTY_MAP
            val uri = Uri.parse(url)
            Checks.checkNotNull(uri, "The uri must be set.")
            val dataSpec = DataSpec(uri, 0L, 2, httpBody, requestProperties, 0L, -1L, null, 1)
            var manualRedirectCount = 0
            var requestDataSpec = dataSpec
            try {
                while (true) {
                    val dataSourceStream = DataSourceReader(wrappedDataSource, requestDataSpec)
                    try {
                        val sdkInt = Util.SDK_INT
                        // Each response is read in 4096-byte chunks into memory until read returns
                        // -1.
                        val buffer = ByteArray(4096)
                        val out = ByteArrayOutputStream()
                        while (true) {
                            val bytesRead = dataSourceStream.read(buffer)
                            if (bytesRead == -1) {
                                return out.toByteArray()
                            }
                            out.write(buffer, 0, bytesRead)
                        }
                    } catch (e: HttpResponseException) {
                        val responseCode: Int = e.responseCode
                        var newUrl: String? = null
                        // Follow 307/308 redirects manually.
                        if ((responseCode == 307 || responseCode == 308) && manualRedirectCount < 5) {
                            val headerFields: Map<String, List<String>>? = e.headerFields
                            if (headerFields != null) {
                                val locationHeaders: List<String>? = headerFields["Location"]
                                if (locationHeaders != null && !locationHeaders.isEmpty()) {
                                    newUrl = locationHeaders[0]
                                }
                            }
                        }
                        // A status other than 307 or 308, a missing or empty Location header, or a
                        // sixth redirect all rethrow, and the outer catch wraps the exception.
                        if (newUrl == null) {
                            throw e
                        }
                        manualRedirectCount++
                        val builder = requestDataSpec.buildUpon()
                        builder.uri = Uri.parse(newUrl)
                        requestDataSpec = builder.build()
                    } finally {
                        // The stream is closed after every attempt, whether it finished or hit a
                        // redirect, before the next one opens.
                        Util.closeQuietly(dataSourceStream)
                    }
                }
            } catch (e: Exception) {
                // Wraps any failure with the first spec rather than a redirected one, plus the
                // last URI opened, the response headers and the bytes read. requireNonNull throws
                // instead if no URI was ever opened.
                throw MediaDrmCallbackException(
                    dataSpec,
                    Objects.requireNonNull(wrappedDataSource.lastOpenedUri),
                    wrappedDataSource.upstream.getResponseHeaders(),
                    wrappedDataSource.bytesRead,
                    e
                )
            }
        }

        /**
         * Starts work on the executor: Hm with the context when initializeInBackground is true,
         * otherwise sj. Either way, the returned PlaybackHelper gets the TaskSource's task, which
         * reportEvent later continues.
         */
        @JvmStatic
        fun create2(context: Context, backgroundExecutor: Executor, initializeInBackground: Boolean): PlaybackHelper {
            val source = TaskSource()

            if (initializeInBackground) {
                backgroundExecutor.execute(Hm(context, source))
            } else {
                backgroundExecutor.execute(sj(source, 20))
            }

            return PlaybackHelper(
                context,
                backgroundExecutor,
                source.task,
                initializeInBackground
            )
        }
    }
}
