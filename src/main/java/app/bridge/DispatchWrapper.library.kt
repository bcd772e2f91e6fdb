/*
 * One class implements many unrelated interfaces. Each method casts target to the one type it
 * needs, so calling a method that does not match the target throws ClassCastException. The
 * secondary constructors fix the kind: 3 for billing, 4 for audio attributes, 20 for a thread
 * pool, 21 for ContentInfo, 22 for an open helper and 23 for WorkDatabase. The Int constructor
 * picks a default target. Only toString and zza switch on kind.
 */
package app.bridge

import accessibility.ViewCommand
import analytics.ErrorEventListener
import analytics.EventLogger
import animation.AnimationHost
import audio.AudioAttributesApi29
import audio.AudioAttributesApi32
import audio.AudioAttributesSpec
import billing.BillingSession
import boundary.BoundaryReflection
import app.compat.Util
import flags.FlagSource
import geometry.ViewGeometry
import imageheader.ByteReader
import imageheader.EndOfStreamException
import json.JsonEncoderConfig
import json.JsonEncoderContext
import mapper.WebViewResultMapperHolder
import app.download.db.DownloadQueryFunction
import reactive.ValueMapper
import scrape.ResultMappers
import services.RequestTracker
import settings.ToggleState
import sqlite.Connection
import sqlite.Driver
import sqlitedb.OpenHelper
import streams.ReactiveStreamHolder
import tasks.CompletionSignal
import tasks.FailureListener
import tasks.SuccessListener
import threading.WorkerThreadFactory
import ui.UiHelpers
import webkit.ProviderFactory

import android.app.Application
import android.content.ClipData
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.ContentInfo
import android.view.View
import android.webkit.WebView

import androidx.core.view.h_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.room.driver.SupportSQLiteConnection
import androidx.work.impl.WorkDatabase

import com.code.app.downloader.hls.HlsDownloadListener
import com.code.app.downloader.hls.HlsDownloadManager
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.more.MoreTabFragment
import com.code.data.model.webview.WebViewResult
import com.google.android.gms.internal.ads.Pe
import com.google.android.gms.internal.ads.kt
import com.google.android.gms.internal.ads.r3_2
import com.google.android.gms.internal.ads.t3_2
import com.google.android.gms.internal.ads.wd
import com.google.android.gms.internal.consent_sdk.J_2
import com.google.android.gms.internal.consent_sdk.d_2
import com.google.android.gms.internal.play_billing.q

import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONObject

/**
 * Shared implementation whose behaviour depends on [kind]; [target] holds the wrapped object.
 */
@Suppress("UNCHECKED_CAST")
class DispatchWrapper(
    @JvmField
    var target: Any?,
    @JvmField
    val kind: Int,
) :
    FlagSource,
    kt,
    ErrorEventListener,
    Pe,
    r3_2,
    SuccessListener,
    FailureListener,
    CompletionSignal,
    ByteReader,
    ValueMapper,
    ProviderFactory,
    h_2,
    Driver,
    HlsDownloadListener,
    J_2,
    ViewCommand {
    /**
     * Defaults: kind 1 gets IntArray(2), which getViewBounds uses; 6 and 7 get null; 12 gets a
     * CountDownLatch of 1; 25 gets a SparseArray; every other kind gets a HashSet.
     */
    constructor(kind: Int) : this(initialTarget(kind), kind)
    constructor(delegate: BillingSession) : this(delegate.service as q, 3)
    /**
     * The attributes are built once, at construction. Later changes to the spec do not reach them.
     */
    constructor(builder: AudioAttributesSpec) : this(buildAudioAttributes(builder), 4)
    constructor(openHelper: OpenHelper) : this(openHelper, 22)

    /**
     * No core threads, no upper limit, and threads idle for 60 seconds are dropped. The
     * SynchronousQueue holds no tasks, so each submission with no idle thread starts a new thread.
     */
    constructor(threadFactory: WorkerThreadFactory) : this(
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory,
        ),
        20,
    )

    constructor(contentInfo: ContentInfo) : this(contentInfo, 21)

    constructor(workDatabase: WorkDatabase) : this(workDatabase, 23)

    override fun h(): ContentInfo = target as ContentInfo

    override fun c(): ClipData = (target as ContentInfo).clip

    override fun t(): Int = (target as ContentInfo).source

    override fun Y(): Int = (target as ContentInfo).flags

    override fun isFlagSet(): Boolean = (target as ToggleState).enabled

    override fun signalDone() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Returns false and leaves the drawer alone when DrawerLayout.l(view) is false or
     * drawer.g(view) is 2. Otherwise it calls drawer.b(view) and returns true.
     */
    override fun closeDrawerIfOpen(view: View): Boolean {
        val drawer = target as DrawerLayout
        if (!DrawerLayout.l(view) || drawer.g(view) == 2) return false
        drawer.b(view)
        return true
    }

    /**
     * All four arguments are ignored; only the host's listener, if there is one, is called.
     */
    override fun w(
        adId: String?,
        event: Int,
        message: String?,
        mediated: Boolean,
    ) {
        (target as AnimationHost).listener?.X()
    }

    /**
     * A non-empty origin throws. Only null or empty origins are logged as "_err" under origin
     * "auto", stamped with the current time.
     */
    override fun onErrorEvent(
        bundle: Bundle?,
        origin: String?,
    ) {
        val logger = target as EventLogger
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        logger.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    /**
     * fileName is ignored. Every call opens the writable database and wraps it in a new
     * connection.
     */
    override fun queryFunction(fileName: String): Connection =
        SupportSQLiteConnection((target as OpenHelper).openWritableDatabase())

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface? =
        BoundaryReflection.castToSupportClass(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView),
        ) as WebViewProviderBoundaryInterface?

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? =
        BoundaryReflection.castToSupportClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter,
        ) as WebkitToCompatConverterBoundaryInterface?

    override fun getStatics(): StaticsBoundaryInterface? =
        BoundaryReflection.castToSupportClass(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics,
        ) as StaticsBoundaryInterface?

    override fun getSupportedFeatures(): Array<String> = (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    /**
     * observer is taken as a start time in milliseconds. For example, a start of 1000 read at 1250
     * reports 250.
     */
    override fun b(
        component: Int,
        observer: Long,
    ) {
        (target as RequestTracker).reporter.reportSuccess(component, System.currentTimeMillis() - observer)
    }

    /**
     * The failure report puts total first, then the elapsed time since component, with property
     * last.
     */
    override fun g(
        property: String?,
        component: Long,
        total: Int,
    ) {
        val generationRunnable = target as RequestTracker
        val l = System.currentTimeMillis()
        generationRunnable.reporter.reportFailure(total, l - component, null, null, property)
    }

    /**
     * InputStream.read gives 0 to 255 or -1. Turning -1 into an exception means this method never
     * returns -1.
     */
    override fun readByte(): Short {
        val value = (target as InputStream).read()
        if (value == -1) throw EndOfStreamException()
        return value.toShort()
    }

    /**
     * Reads until sampleSize bytes arrive or the stream ends. For example, asking for 10 from a
     * stream with 6 left returns 6. It throws only when the stream ends before any byte is read;
     * sampleSize 0 returns 0 without reading.
     */
    override fun readFully(
        sampleSize: Int,
        bytesRead: ByteArray,
    ): Int {
        var numRead = 0
        var read = 0
        while (numRead < sampleSize) {
            read = (target as InputStream).read(bytesRead, numRead, sampleSize - numRead)
            if (read == -1) break
            numRead += read
        }
        if (numRead == 0 && read == -1) throw EndOfStreamException()
        return numRead
    }

    /**
     * Big-endian: the first byte read is the high byte. For example, bytes 1 and 2 give 1*256+2 =
     * 258.
     */
    override fun readUnsignedShort(): Int = (readByte() * 256) + readByte()

    /**
     * Negative counts skip nothing. The result is less than total only when the stream ends first:
     * skipping 5 from a stream with 3 bytes left returns 3.
     */
    override fun skip(total: Long): Long {
        val stream = target as InputStream
        if (total < 0L) {
            return 0L
        }
        var remaining = total
        while (remaining > 0L) {
            var skipped = stream.skip(remaining)
            if (skipped <= 0L) {
                // skip() made no progress; fall back to reading a single byte
                if (stream.read() == -1) {
                    break
                }
                skipped = 1L
            }
            remaining -= skipped
        }
        return total - remaining
    }

    /**
     * Success and failure count down the same latch, so a waiter is released either way.
     */
    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun toString(): String =
        when (kind) {
            21 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }

    override fun x(event: t3_2) {
        (target as wd).c(event)
    }

    /**
     * The target array is overwritten on every call, so concurrent calls share it. A null view
     * gives all-zero bounds.
     */
    fun getViewBounds(view: View?): JSONObject {
        val location = target as IntArray
        if (view == null) {
            return ViewGeometry.boundsJson(0, 0, 0, 0)
        }
        val width = view.width
        val height = view.height
        view.getLocationOnScreen(location)
        return ViewGeometry.boundsJson(location[0], location[1], width, height)
    }

    /**
     * Each call builds a fresh context from the config's encoders and null-handling flag. The
     * writer is read only after close and flush.
     */
    fun encode(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val context =
                JsonEncoderContext(
                    writer,
                    config.objectEncoders,
                    config.valueEncoders,
                    config.fallbackEncoder,
                    config.ignoreNullValues,
                )
            context.add(value)
            context.close()
            context.writer.flush()
        } catch (e: IOException) {
            // on failure the output written so far is returned
        }
        return writer.toString()
    }

    /**
     * For kind 27, target is another DispatchWrapper whose target must be the Application, and
     * each call builds a new d_2. Every other kind returns target unchanged.
     */
    override fun zza(): Any? =
        when (kind) {
            27 -> {
                val application = (target as DispatchWrapper).target as Application
                d_2(application)
            }

            else -> target
        }

    companion object {
        /**
         * Volatile, so a value written by one thread is seen by the others.
         */
        @Volatile
        @JvmField
        var instance: DispatchWrapper? = null

        private fun initialTarget(kind: Int): Any? =
            when (kind) {
                1 -> IntArray(2)
                6, 7 -> null
                12 -> CountDownLatch(1)
                25 -> SparseArray<Any>()
                else -> HashSet<Any>()
            }

        private fun buildAudioAttributes(builder: AudioAttributesSpec): AudioAttributes {
            val attributes =
                AudioAttributes.Builder()
                    .setContentType(builder.contentType)
                    .setFlags(builder.flags)
                    .setUsage(builder.usage)
            // Capture policy is applied only on SDK 29 and above, and spatialization only on 32
            // and above. Older devices get attributes without them.
            if (Util.SDK_INT >= 29) {
                AudioAttributesApi29.setAllowedCapturePolicy(attributes, builder.allowedCapturePolicy)
            }
            if (Util.SDK_INT >= 32) {
                AudioAttributesApi32.setSpatializationBehavior(attributes, builder.spatializationBehavior)
            }
            return attributes.build()
        }
    }
}
