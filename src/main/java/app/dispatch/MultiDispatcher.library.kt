/*
 * MultiDispatcher is one class that stands in for many single-method callbacks, adapters and
 * factories. The private type code picks which branch of a multi-branch method runs, and target
 * holds the one object that branch works on; both are fixed at construction and are the class's
 * only state. Every method casts target, and usually its argument, to the type its branch expects,
 * so a dispatcher built with the wrong pairing fails with ClassCastException when called, not when
 * made. Methods with a single body ignore type entirely and depend only on what target is.
 */
package app.dispatch

import ads.admob.AdmobNativeAd
import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import android.view.Display
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.Y
import app.ads.AdLogger
import app.analytics.AnalyticsCollector
import app.analytics.AnalyticsListener
import app.audio.AudioSettings
import app.codec.CodecInfo
import app.codec.CodecUtil
import app.codec.ScoreProvider
import app.compat.Callback
import app.compat.Logger
import app.compat.Util
import app.content.InputContentImpl
import app.contentinfo.PlatformContentInfoBuilder
import app.crashlytics.CrashlyticsDelegate
import app.decoder.DecoderStats
import app.dispatch2.ErrorLogAction
import app.extractor.StreamInfo
import app.extractor.TimeConverter
import app.function.ValueFunction
import app.ime.InputContent
import app.inject.DeferredHandler
import app.inject.Provider
import app.list.BaseListAdapter
import app.listener.ItemClickListener
import app.logging.LogHelper
import app.mapping.MappedItem
import app.mapping.Mapper
import app.messaging.PendingWork
import app.messaging.TopicsSyncer
import app.messaging.WakefulIntents
import app.metadata.Metadata
import app.nativeads.NativeAdLoadedListener
import app.reflect.ReflectionUtils
import app.reward.RewardListener
import app.rx.FlowableSource
import app.source.LoadData
import app.source.LoadInfo
import app.tasks.Continuation
import app.tasks.OnCompleteListener
import app.tasks.OnSuccessListener
import app.tasks.Task
import app.text.Cues
import app.trackselection.TrackParameters
import app.transport.Transformer
import app.view.more.ActivityUtils
import com.quatera.lib.AdCallback
import com.code.app.view.base.BaseActivity
import com.code.domain.app.model.App
import com.google.android.exoplayer2.J_2
import com.google.android.exoplayer2.a0
import com.google.android.exoplayer2.p0_2
import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.x_2
import com.google.android.gms.internal.ads.Kt
import com.google.android.gms.internal.ads.tc
import com.google.android.gms.internal.ads.wb
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.sessions.SessionEvents
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import io.reactivex.rxjava3.internal.operators.flowable.b_2
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.F_2

/**
 * type is read only by apply, construct, invoke and onComplete; every other override runs its
 * single body whatever the type code.
 */
class MultiDispatcher private constructor(
    private val type: Int,
    private val target: Any?,
) : Callback, ItemClickListener, Continuation, TimeConverter, NativeAdLoadedListener, ScoreProvider, CallbackToFutureAdapter.Resolver<Any?>, ValueFunction, ObjectConstructor<Any?>, Transformer, FlowableSource, OnSuccessListener, OnCompleteListener, RewardListener, DeferredHandler {

    /**
     * The public constructors take target first and type second and swap them into the private
     * one; any AnalyticsCollector argument is dropped.
     */
    constructor(target: Any?, type: Int) : this(type, target)
    constructor(collector: AnalyticsCollector, target: Any?, type: Int) : this(type, target)
    /**
     * Only loadData is kept, with type 1, so a later invoke call passes it to the listener's
     * onLoadError; the collector, response, error and flag arguments are not stored.
     */
    constructor(collector: AnalyticsCollector, response: LoadInfo, loadData: LoadData, error: IOException, flag: Boolean) : this(1, loadData)

    /**
     * Type 9 returns el itself after the two casts, so a wrong target or element type still
     * throws. Any other type encodes el with SESSION_EVENT_ENCODER, logs the encoded text at debug
     * level and returns that text as UTF-8 bytes.
     */
    override fun apply(el: Any?): Any? {
        return when (type) {
            9 -> {
                val msg = target as Mapper
                val msgResp = el as MappedItem
                msgResp
            }

            else -> {
                val msg = target as ErrorLogAction
                val msgResp = el as com.google.firebase.sessions.r_2
                val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(msgResp)
                Log.d("EventGDTLogger", "Session Event: $encoded")
                encoded.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * The completer is wrapped together with the target in an a_2 and registered through the
     * target's r method. CallbackToFutureAdapter uses the returned string only as a label in the
     * future's toString for debugging.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val msg = target as F_2
        msg.r(androidx.privacysandbox.ads.adservices.java.internal.a_2(completer, msg))
        return "Deferred.asListenableFuture"
    }

    /**
     * Returns 1 only when both checks pass: the codec's MIME type equals the format's N or the
     * alternative MIME type CodecUtil derives for it, and supportsFormat accepts the format with
     * false as its second argument. Every other case scores 0.
     */
    override fun matchesFilter(el: Any?): Int {
        val msg = target as J_2
        val msgResp = el as CodecInfo
        val codecMime = msgResp.mimeType
        val formatMime = msg.N
        if (codecMime != formatMime && codecMime != CodecUtil.alternativeMimeType(msg)) {
            return 0
        }
        if (msgResp.supportsFormat(msg, false)) {
            return 1
        }
        return 0
    }

    /**
     * Multiplies by sampleRate before dividing by 1,000,000 so integer division drops only the
     * final fraction, then clamps to 0..totalSamples-1. Example: value 500000 at rate 44100 gives
     * 22050; with totalSamples 10000 the result is clamped to 9999.
     */
    override fun scaleTimestamp(value: Long): Long {
        val msg = target as StreamInfo
        val rate = msg.sampleRate
        return Util.constrainValue((value * rate) / 1000000, 0, msg.totalSamples - 1)
    }

    /**
     * The supplier runs only while emitter.f() is false, and its result goes to b followed by a
     * only if f() is still false once it returns. A throw from the supplier is passed to g under
     * the same check; if g throws in turn, the supplier's error is logged under RxUtils and
     * nothing is rethrown.
     */
    override fun emitResult(emitter: b_2) {
        val msg = target as () -> Any?
        if (!emitter.f()) {
            try {
                val obj = msg.invoke()
                if (!emitter.f()) {
                    emitter.b(obj)
                    emitter.a()
                }
            } catch (th: Throwable) {
                try {
                    if (!emitter.f()) {
                        emitter.g(th)
                    }
                } catch (th2: Throwable) {
                    Log.e("RxUtils", th.message, th)
                }
            }
        }
    }

    /**
     * Type 20 runs the target constructor with no arguments. An InvocationTargetException is
     * rewrapped with its cause, the exception the constructor itself threw, while instantiation
     * and access failures are wrapped as they are. Any other type allocates the target class
     * through Gson's UnsafeAllocator without running a constructor, and any failure there becomes
     * a RuntimeException.
     */
    override fun construct(): Any? {
        val type = this.type
        val target = this.target
        return when (type) {
            20 -> {
                val msg = target as Constructor<*>
                try {
                    msg.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${ReflectionUtils.constructorToString(msg)}' with no args", e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '${ReflectionUtils.constructorToString(msg)}' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
                }
            }

            else -> {
                val msg = target as Class<*>
                try {
                    UnsafeAllocator.INSTANCE.newInstance(msg)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of $msg. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Counts the latch down once per call; the task is not inspected, so success and failure
     * release waiters alike.
     */
    override fun onLatchSignal(task: Task?): Any? {
        (target as CountDownLatch).countDown()
        return null
    }

    /**
     * Level 3 is Log.DEBUG. The provider's value must be a CrashlyticsDelegate, and it replaces
     * whatever the target's delegate reference held before.
     */
    override fun onNativeComponentReady(provider: Provider) {
        val msg = target as CrashlyticsDelegate
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        msg.delegate.set(provider.get() as CrashlyticsDelegate)
    }

    /**
     * On API 25 and above with flag bit 1 set, read permission is requested first, and a failure
     * returns false without committing. The content info is then put into a copy of the bundle, or
     * into a new one when bundle is null, so the caller's bundle is left unchanged. In every other
     * case the bundle is passed on as it is.
     */
    fun commitContent(view: InputContent, flags: Int, bundle: Bundle?): Boolean {
        val msg = target as AppCompatEditText
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= 25) {
            if ((flags and 1) != 0) {
                try {
                    (view.impl as InputContentImpl).requestPermission()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }
                val contentInfo = (view.impl as InputContentImpl).getInputContentInfo() as Parcelable
                val msgResp =
                    if (bundle == null) Bundle() else Bundle(bundle)
                msgResp.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
                return view(msg, sdkVersion, flags, view, msgResp)
            }
        }
        return view(msg, sdkVersion, flags, view, bundle)
    }

    /**
     * The clip is built from the content URI and its description. API 31 and above use the
     * platform builder; older levels fill a g_2 directly, with the same value 2 on both paths. The
     * link URI and extras are added before the result goes to Y.j, and the method returns true
     * only when j returns null.
     */
    private fun view(msg: AppCompatEditText, sdkVersion: Int, flags: Int, view: InputContent, bundle: Bundle?): Boolean {
        val msgResp = view.impl as InputContentImpl
        val clipDataData = ClipData.Item(msgResp.getContentUri())
        val clipData = ClipData(msgResp.getDescription(), clipDataData)
        val contentInfo: androidx.core.view.f_2 = if (sdkVersion >= 31) {
            PlatformContentInfoBuilder(clipData, 2)
        } else {
            androidx.core.view.g_2().apply {
                this.e = clipData
                this.E = 2
            }
        }
        contentInfo.b(msgResp.getLinkUri())
        contentInfo.setExtras(bundle)
        val result = Y.j(msg, contentInfo.build())
        return result == null
    }

    /**
     * Here el is the listener and target is the value handed to it. Types 1 to 3 call
     * AnalyticsListener methods; types 13 to 17 and any other code call u0_2 methods. Type 17
     * gives w the nested c.o0 value, the same method type 13 calls with an a0 directly.
     */
    override fun invoke(el: Any?) {
        val type = this.type
        val target = this.target
        when (type) {
            1 -> {
                val msg = target as LoadData
                val msgResp = el as AnalyticsListener
                msgResp.onLoadError(msg)
            }

            2 -> {
                val msg = target as p0_2
                val msgResp = el as AnalyticsListener
                msgResp.onPlaybackUpdate(msg)
            }

            3 -> {
                val msg = target as DecoderStats
                val msgResp = el as AnalyticsListener
                msgResp.onDecoderUpdate(msg)
            }

            13 -> {
                val msg = target as a0
                val msgResp = el as u0_2
                msgResp.w(msg)
            }

            14 -> {
                val msg = target as AudioSettings
                val msgResp = el as u0_2
                msgResp.B(msg)
            }

            15 -> {
                val msg = target as TrackParameters
                val msgResp = el as u0_2
                msgResp.J(msg)
            }

            16 -> {
                val msg = target as Cues
                val msgResp = el as u0_2
                msgResp.u(msg)
            }

            17 -> {
                val msg = target as x_2
                val msgResp = el as u0_2
                msgResp.w(msg.c.o0)
            }

            else -> {
                val msg = target as Metadata
                val msgResp = el as u0_2
                msgResp.l(msg)
            }
        }
    }

    /**
     * Period is one second in nanoseconds divided by the refresh rate, and offset is 80 percent of
     * that period. Example: at 60 Hz the period is 16666666 ns and the offset 16666666 * 80 / 100
     * = 13333332 ns. Without a display, both fields get the same fixed value and a warning is
     * logged.
     */
    fun updateRefreshRate(display: Display?) {
        val msg = target as Config
        if (display != null) {
            msg.refreshPeriodNs = (1E9 / display.refreshRate).toLong()
            msg.refreshOffsetNs = msg.refreshPeriodNs * 80L / 100L
        } else {
            Logger.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            msg.refreshPeriodNs = -9223372036854775807L
            msg.refreshOffsetNs = -9223372036854775807L
        }
    }

    /**
     * The task is not examined, so each branch runs whether the task succeeded or failed. Type 26
     * completes the wakeful intent and type 27 sets a null result on the pending work's task
     * source. Any other type cancels the scheduled future, where false lets a run already in
     * progress finish without interruption.
     */
    override fun onComplete(task: Task?) {
        val type = this.type
        val target = this.target
        when (type) {
            26 -> {
                val msg = target as Intent
                WakefulIntents.complete(msg)
            }

            27 -> {
                val msg = target as PendingWork
                msg.taskSource.trySetResult(null)
            }

            else -> {
                val msg = target as ScheduledFuture<*>
                msg.cancel(false)
            }
        }
    }

    /**
     * Nothing happens unless the messaging instance's e.p0() is true and the syncer's store has a
     * next operation. syncScheduled is read under the syncer's monitor, and a sync with zero delay
     * is scheduled only when that flag was false.
     */
    override fun onSuccess(el: Any?) {
        val msg = target as FirebaseMessaging
        val msgResp = el as TopicsSyncer
        val state = msg.e
        if (state.p0()) {
            val store = msgResp.store
            if (store.nextOperation() != null) {
                val scheduled = synchronized(msgResp) {
                    msgResp.syncScheduled
                }
                if (!scheduled) {
                    msgResp.scheduleSync(0L)
                }
            }
        }
    }
}
