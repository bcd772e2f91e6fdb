/*
 * Bundles many unrelated roles into one class: the integer id chosen at construction decides what
 * the two untyped slots first and second hold, and each method casts those slots to the types its
 * own role needs. Roles here include a billing event logger (a log context plus a transport),
 * data-fetch callbacks that forward to a SourceGenerator, subtitle time lookups over sorted lists,
 * a cross-process file lock, a hashed disk-cache key builder, a Play services availability cache,
 * a content-provider flag lookup and a nullable string pair. A holder must be built with the slots
 * its methods expect, because a mismatched slot makes the cast throw; the billing methods catch
 * that and only log it. Some methods write back into the slots, so later calls see the updated log
 * context, emptied session set or cleared reference.
 */
package app.holder

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseIntArray
import androidx.lifecycle.e0_2
import androidx.work.impl.WorkDatabase_Impl
import app.audio.AudioProcessor
import app.audio.AudioRenderer
import app.audio.AudioSink
import app.availability.ServiceAvailability
import app.cache.DigestHolder
import app.callables.ScrapeCall
import app.camera.CameraMotionRenderer
import app.cct.CctDestination
import app.channel.RequestTracker
import app.channel.ResultListener
import app.codec.CodecSelector
import app.collection.ArrayContainer
import app.compat.Checks
import app.compat.MediaUtil
import app.config.ConfigSource
import app.consent.ConsentModule
import app.decode.SourceGenerator
import app.drm.DrmSession
import app.encoding.Encoding
import app.extractor.ExtractorOutput
import app.extractor.TrackOutput
import app.formats.FormatWriter
import app.functions.Mapper
import app.hex.HexChars
import app.image.BitmapCallback
import app.image.ImageRequest
import app.io.Buffer
import app.io.ByteString
import app.json.JsonUtf8Writer
import app.key.CacheKey
import app.listeners.ChangeListener
import app.mappers.ParseMapper
import app.messaging.MessagingExecutors
import app.messaging.ResponseExtractor
import app.messaging.Rpc
import app.metadata.MetadataRenderer
import app.model.LoadData
import app.pool.FactoryPools
import app.proto.ProtoTransformer
import app.reactive.Sources
import app.registry.CallbackHolder
import app.registry.ServiceRegistry
import app.reports.ReportsController
import app.scraper.ScrapeRepository
import app.settings.AppSettings
import app.shared.BoundedCache
import app.shared.ReportTask
import app.shared.SharedRuntime
import app.shared.SharedState
import app.signal.SignalHandler
import app.signal.SignalResult
import app.sink.SinkConfig
import app.stream.TrackIdGenerator
import app.subtitle.Subtitle
import app.subtitle.TextRenderer
import app.task.BillingTransport
import app.task.Component
import app.tasks.Continuation
import app.tasks.ResultTask
import app.tasks.SuccessContinuation
import app.tasks.Task
import app.transport.TransportRuntime
import app.tuple.Tuple2
import app.video.VideoRenderer
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.google.android.exoplayer2.I_2
import com.google.android.gms.internal.consent_sdk.J_2
import com.google.android.gms.internal.measurement.j1
import com.google.android.gms.internal.measurement.o0_2
import com.google.android.gms.internal.play_billing.X0_2
import com.google.android.gms.internal.play_billing.Y0_2
import com.google.android.gms.internal.play_billing.a1_2
import com.google.android.gms.internal.play_billing.e1_2
import com.google.android.gms.internal.play_billing.h1
import com.google.android.gms.internal.play_billing.i1_2
import com.google.android.gms.internal.play_billing.l0_2
import com.google.android.gms.internal.play_billing.m1
import com.google.android.gms.internal.play_billing.n0_2
import com.google.android.gms.internal.play_billing.o1_2
import com.google.android.gms.internal.play_billing.p1_2
import com.google.android.gms.internal.play_billing.q1_2
import com.google.android.gms.internal.play_billing.t1_2
import com.google.android.gms.internal.play_billing.t_2
import com.google.android.gms.internal.play_billing.u1_2
import com.google.common.collect.ImmutableList
import com.google.common.collect.UnmodifiableListIterator
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * Multi-purpose holder; [id] selects which role the two slots [first] and [second] play.
 */
class PayloadHolder(
    val id: Int,
    var first: Any?,
    var second: Any?
) : Component, com.bumptech.glide.load.data.c_2, SuccessContinuation, SignalHandler, Mapper, J_2, BitmapCallback,
    ResultListener, Continuation, Subtitle {

    /**
     * Seeds the slots with fresh defaults for the role picked by id. Ids 6, 10, 12 and 15 get the
     * containers listed below. Id 27 keeps both slots null, so the pair acts as two null strings
     * until they are assigned. Every other id gets a plain lock object and a LinkedHashMap.
     */
    constructor(id: Int) : this(id, null, null) {
        when (id) {
            6 -> {
                first = HashSet<Any?>()
            }
            10 -> {
                // getSafeKey reads the cache in first under its own lock and borrows digest
                // holders from, then returns them to, the pool in second.
                first = BoundedCache(3, 1000L)
                second = FactoryPools.threadSafe(10, io.reactivex.rxjava3.internal.operators.observable.h_2(8))
            }
            12 -> {
                first = HashMap<Any?, Any?>()
                second = null
            }
            15 -> {
                first = AtomicReference<Any?>()
                second = ArrayContainer(0)
            }
            27 -> {
            }
            else -> {
                // The bare object in first is only a monitor: clearAll and remove synchronize on
                // it before touching the map in second.
                first = Any()
                second = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    // Same as the primary constructor, but with the two values given in swapped order.
    constructor(id: Int, second: Any?, first: Any?, swapped: Boolean) : this(id, first, second)

    constructor(context: Context?) : this(17, context, CodecSelector(13))

    /**
     * Billing-logger role: first holds the log context that every log method copies into its
     * message, and second holds the BillingTransport that sends it.
     */
    constructor(context: Context?, billingContext: i1_2?) : this(4, billingContext, null) {
        val transport = BillingTransport(0)
        try {
            // The runtime has to be initialized before getInstance is called on the next line.
            TransportRuntime.initialize(context)
            transport.transport = TransportRuntime.getInstance().newFactory(CctDestination.INSTANCE)
                .getTransport("PLAY_BILLING_LIBRARY", Encoding("proto"), ProtoTransformer())
        } catch (error: Throwable) {
            // A failure while building the transport does not escape the constructor; the
            // transport is still stored, only flagged disabled.
            transport.disabled = true
        }
        second = transport
    }

    constructor(database: WorkDatabase_Impl?) : this(0, database, EntityAdapter(database, 3))

    /**
     * The argument order is (second, id), so first stays null and the given value lands in second.
     */
    constructor(second: Any?, id: Int) : this(id, null, second)

    /**
     * Role 13: second starts as a null array with one entry per format, and createTracks fills
     * entry i with the output for format i, so the two sizes always match.
     */
    constructor(formats: List<*>) : this(13, formats, arrayOfNulls<TrackOutput>(formats.size))

    /**
     * Role 18: the empty SparseIntArray in first is the per-version cache that
     * getClientAvailability reads and fills, and second is the checker it falls back to.
     */
    constructor(availability: ServiceAvailability?) : this(18, SparseIntArray(), availability) {
        com.google.android.gms.common.internal.G_2.i(availability)
    }

    /**
     * Role 3 keeps the callback in second and registers a change listener bound to this holder on
     * the source's observer before first becomes an empty set.
     */
    constructor(source: ConfigSource, callback: HolderCallback?) : this(3, null, callback) {
        val listener = ChangeListener(this, 0)
        (source.observer as o0_2).a(listener)
        first = HashSet<Any?>()
    }

    /**
     * Builds a fresh log message, stamps it with the context currently in first, attaches the
     * event and sends it. Any failure, a wrong slot type included, is caught and logged under
     * "BillingLogger", so logging never throws to the caller.
     */
    fun logApiEvent(event: e1_2?) {
        try {
            val builder = q1_2.t()
            builder.d(first as i1_2?)
            builder.c()
            q1_2.p(builder.e as q1_2?, event)
            val log = builder.a() as q1_2
            (second as BillingTransport).send(log)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Same build-and-send path as logApiEvent, but it carries a call status. The transport cast
     * happens first, so a wrong second slot fails before any message is built.
     */
    fun logCallStatus(status: t1_2?) {
        try {
            val transport = second as BillingTransport
            val builder = q1_2.t()
            builder.d(first as i1_2?)
            builder.c()
            q1_2.r(builder.e as q1_2?, status)
            transport.send(builder.a() as q1_2)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * A null outcome returns at once and nothing is sent; otherwise it follows the same path as
     * logApiEvent.
     */
    fun logCallOutcome(outcome: u1_2?) {
        if (outcome == null) {
            return
        }
        try {
            val builder = q1_2.t()
            builder.d(first as i1_2?)
            builder.c()
            q1_2.s(builder.e as q1_2?, outcome)
            (second as BillingTransport).send(builder.a() as q1_2)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Unlike the methods above, this one takes the log context as a parameter instead of reading
     * first. That lets callers pass a context that has been changed only for this one message.
     */
    fun logBillingResult(result: Y0_2?, logContext: i1_2?) {
        if (result == null) {
            return
        }
        try {
            val builder = q1_2.t()
            builder.d(logContext)
            builder.c()
            q1_2.n(builder.e as q1_2?, result)
            val log = builder.a() as q1_2
            (second as BillingTransport).send(log)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Mirrors logBillingResult for success records: null is ignored, and the caller supplies the
     * context.
     */
    fun logBillingSuccess(success: a1_2?, logContext: i1_2?) {
        if (success == null) {
            return
        }
        try {
            val builder = q1_2.t()
            builder.d(logContext)
            builder.c()
            q1_2.o(builder.e as q1_2?, success)
            (second as BillingTransport).send(builder.a() as q1_2)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Forwards progress to the listener in first, or does nothing when that slot is null.
     */
    override fun onProgress(timestamp: Long) {
        val listener = first as ResultListener?
        listener?.onProgress(timestamp)
    }

    /**
     * Reports failure only when the generator is still running the exact load this holder was made
     * for (reference equality). A late callback from an earlier load finds a different or null
     * loadData and is dropped.
     */
    override fun c(error: Exception?) {
        val generator = second as SourceGenerator
        val expected = first as LoadData?
        val current = generator.loadData
        if (current != null && current === expected) {
            val fetcher = expected.fetcher
            generator.callback.onDataFetcherFailed(generator.originalKey, error, fetcher, fetcher.d())
        }
    }

    /**
     * Returns the index of the first time in second that is strictly later than p0, or -1 when
     * there is none. With times [0, 100, 100, 200]: p0 = 100 hits an index holding 100 and the
     * loop steps past the equal entries to 3; p0 = 50 misses, binarySearch returns -2 and this
     * becomes insertion point 1; p0 = 300 gives 4, which equals the size and so yields -1.
     */
    override fun getNextEventTimeIndex(p0: Long): Int {
        val seekPoints: ArrayList<Long> = second as ArrayList<Long>
        val frameIndices: Long = p0
        val sdkInt = MediaUtil.sdkInt
        var index: Int = Collections.binarySearch(seekPoints, frameIndices)
        if (index < 0) {
            index = -index - 1
        } else {
            val seekPointCount: Int = seekPoints.size
            // binarySearch may land on any of several equal entries, so this loop only moves
            // forward until the value changes.
            while (++index < seekPointCount && seekPoints[index].compareTo(frameIndices) == 0) {}
        }
        return if (index < seekPoints.size) index else -1
    }

    override fun getEventTime(p0: Int): Long {
        val seekPoints: ArrayList<Long> = second as ArrayList<Long>
        val index = p0
        // Both bounds are checked explicitly so a bad index fails through Checks before the list
        // is read.
        Checks.checkArgument(index >= 0)
        Checks.checkArgument(index < seekPoints.size)
        return seekPoints[index]
    }

    /**
     * For role 27 the two string slots are compared by value, and a null matches only a null.
     * Every other role falls back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        when (id) {
            27 -> {
                val isPair = other is PayloadHolder && other.id == 27
                var equal = false
                if (isPair) {
                    val pair = other as PayloadHolder
                    val pairFirst = pair.first
                    val name = first as String?
                    if (pairFirst === name || pairFirst != null && pairFirst.equals(name)) {
                        val pairSecond = pair.second
                        val value = second as String?
                        if (pairSecond === value || pairSecond != null && pairSecond.equals(value)) {
                            equal = true
                        }
                    }
                }
                return equal
            }
            else -> {
                return super.equals(other)
            }
        }
    }

    /**
     * Starts a ReportTask for the context and name held in the slots plus the given key, then
     * returns SUCCESS right away without waiting for the task.
     */
    override fun handle(key: String?): SignalResult {
        val state: SharedState = SharedRuntime.state
        val runtime: SharedRuntime = ServiceRegistry.INSTANCE.runtime
        val context = first as Context?
        val name = second as String?
        ReportTask(context, name, key, null).start()
        return SignalResult.SUCCESS
    }

    /**
     * A failed task is passed through unchanged. A successful result bundle holding the
     * "google.messenger" key makes the data bundle get sent again through the Rpc, with the
     * response extracted on the direct executor. Any other successful result is returned as it is.
     */
    override fun then(task: Task): Any? {
        val rpc: Rpc = first as Rpc
        val data: Bundle? = second as Bundle?
        if (!task.isSuccessful()) {
            return task
        }
        val result: BaseBundle? = task.getResult() as Bundle?
        return if (result != null && result.containsKey("google.messenger")) {
            rpc.sendRequest(data)
                .onSuccessTask(MessagingExecutors.direct, ResponseExtractor.INSTANCE)
        } else {
            task
        }
    }

    /**
     * second holds the sorted cue times and first holds the cue lists at matching indices. The
     * index that binarySearchFloor returns picks the list, and -1 yields an empty list.
     */
    override fun getCues(timeUs: Long): List<*> {
        val index: Int = MediaUtil.binarySearchFloor(second as ArrayList<*>, timeUs, false)
        return if (index == -1) {
            Collections.EMPTY_LIST
        } else {
            (first as ArrayList<*>)[index] as List<*>
        }
    }

    /**
     * Kept consistent with equals for role 27: the XOR of both string hashes, with null counting
     * as 0. For example ("a", "a") hashes to 0, the same as (null, null), which is allowed because
     * equal pairs still hash alike.
     */
    override fun hashCode(): Int {
        when (id) {
            27 -> {
                val name = first as String?
                val hash = name?.hashCode() ?: 0
                val value = second as String?
                return hash xor (value?.hashCode() ?: 0)
            }
            else -> {
                return super.hashCode()
            }
        }
    }

    /**
     * Uses the same stale-load check as c(). Non-null data whose source the disk cache strategy
     * accepts is parked on the generator, and the job is rescheduled so the data is cached before
     * use. Null or uncacheable data goes straight to onDataFetcherReady.
     */
    override fun i(data: Any?) {
        val generator = second as SourceGenerator
        val expected = first as LoadData?
        val current = generator.loadData
        if (current != null && current === expected) {
            val strategy = generator.helper.diskCacheStrategy
            if (data != null && strategy.isDataCacheable(expected.fetcher.d())) {
                generator.dataToCache = data
                generator.callback.reschedule(2)
                return
            }
            val fetcher = expected.fetcher
            generator.callback.onDataFetcherReady(expected.sourceKey, data, fetcher, fetcher.d(), generator.originalKey)
        }
    }

    fun clearAll() {
        // The map is cleared while holding the monitor in first, the same lock that remove uses.
        synchronized(first!!) {
            (second as LinkedHashMap<*, *>).clear()
        }
    }

    /**
     * With null settings it only warns. Otherwise it starts sending on the controller held in the
     * callback's slot, then resolves actionTask on the executor from first and sets sentTask. Both
     * paths return the same k(null) task.
     */
    override fun then(value: Any?): ResultTask {
        val appSettingsData: AppSettings? = value as AppSettings?
        val callbacks: CallbackHolder = second as CallbackHolder
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return com.bumptech.glide.d_2.k(null)
        }
        val slot = callbacks.target as Slot
        val controller = slot.value as ReportsController
        ReportsController.beginSending(slot.value as ReportsController)
        controller.actionTask.trySetResult(null, first as Executor?)
        controller.sentTask.setResult(null)
        return com.bumptech.glide.d_2.k(null)
    }
    /**
     * Creates one closed-caption track output per format and stores it at the matching index of
     * second.
     */
    fun createTracks(extractorOutput: ExtractorOutput, idGenerator: TrackIdGenerator) {
        val outputs = second as Array<TrackOutput?>
        for (i in outputs.indices) {
            idGenerator.generateNewId()
            // Called after generateNewId so trackId, and formatId below, are read only once an id
            // has been generated.
            idGenerator.maybeThrowUninitialized()
            val output = extractorOutput.track(idGenerator.trackId, 3)
            val format = (first as List<*>)[i] as com.google.android.exoplayer2.J_2
            val mimeType = format.N
            val valid = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            // Any MIME type other than CEA-608 or CEA-708 fails this check and stops the loop;
            // outputs already stored stay in place.
            Checks.checkArgumentWithMessage("Invalid closed caption MIME type provided: " + mimeType, valid)
            var formatId = format.c
            // A format without its own id takes the generator's current formatId.
            if (formatId == null) {
                idGenerator.maybeThrowUninitialized()
                formatId = idGenerator.formatId
            }
            val builder = I_2()
            builder.a = formatId
            builder.k = mimeType
            builder.d = format.F
            builder.c = format.E
            builder.C = format.f0
            builder.m = format.P
            FormatWriter.write(builder, output)
            outputs[i] = output
        }
    }

    override fun getEventTimeCount(): Int {
        return (second as ArrayList<*>).size
    }

    /**
     * Returns a hex string of the key's digest and memoizes it in the bounded cache. The cache is
     * read and written under its own lock, but the hashing runs outside it. Two threads that miss
     * at the same time both compute the same string, and the later put overwrites it.
     */
    fun getSafeKey(key: CacheKey): String {
        var diskCacheKey: String? = null
        synchronized((first as BoundedCache)) {
            diskCacheKey = (first as BoundedCache).get(key) as String?
        }
        if (diskCacheKey == null) {
            // The digest holder is borrowed from the pool and always handed back in the finally
            // block, even when hashing throws.
            val messageDigest: DigestHolder = (second as e0_2<DigestHolder>).b()
            try {
                key.updateDiskCacheKey(messageDigest.messageDigest)
                val digest: ByteArray = messageDigest.messageDigest.digest()
                val charArray: CharArray = HexChars.BUFFER
                // HexChars.BUFFER is shared, so the encoding and the String copy of it happen
                // under a lock on that array. The string takes the whole buffer, so its length has
                // to be exactly twice the digest length.
                synchronized(charArray) {
                    for (j in digest.indices) {
                        val byteVal: Int = digest[j].toInt()
                        val index: Int = j * 2
                        val digits: CharArray = HexChars.DIGITS
                        // Each byte becomes two hex digits. For byte -81 (0xAF): (-81 and 255) =
                        // 175, and 175 ushr 4 = 10, so digits[10]; -81 and 15 = 15, so digits[15].
                        // Without the 255 mask the sign-extended value would shift to an index far
                        // out of range.
                        charArray[index] = digits[(byteVal and 255) ushr 4]
                        charArray[index + 1] = digits[byteVal and 15]
                    }
                    diskCacheKey = String(charArray)
                }
            } finally {
                (second as e0_2<DigestHolder>).a(messageDigest)
            }
        }
        // The put also runs on a cache hit, so it writes back the same value.
        synchronized((first as BoundedCache)) {
            (first as BoundedCache).put(key, diskCacheKey)
            return diskCacheKey as String
        }
    }

    /**
     * Detaches the listener from the tracker in second before forwarding, so that tracker no
     * longer points at it, then passes the result to the listener in first if there is one.
     */
    override fun onResult(timestamp: Long, value: Any?, code: Int) {
        (second as RequestTracker).listener = null
        val listener = first as ResultListener?
        listener?.onResult(timestamp, value, code)
    }

    /**
     * Clears the reference in second, then tells every pending session about the error, with code
     * 1 when p1 is true and 3 otherwise.
     */
    fun onProvisionError(p0: Exception?, p1: Boolean) {
        second = null
        val holders: HashSet<DrmSession> = first as HashSet<DrmSession>
        // Snapshotting and clearing the set before the callbacks run means each session is told
        // exactly once. A session that re-adds itself during onError lands in the now-empty set
        // and does not disturb this loop.
        val snapshot: ImmutableList<DrmSession> = ImmutableList.copyOf(holders)
        holders.clear()
        val iterator: UnmodifiableListIterator<DrmSession> = snapshot.listIterator(0)
        while (iterator.hasNext()) {
            val holder: DrmSession = iterator.next()
            holder.onError(if (p1) 1 else 3, p0)
        }
    }

    /**
     * Releases the lock before closing its channel. An IOException from either step is logged and
     * swallowed, so release never throws that to callers.
     */
    fun release() {
        try {
            (second as FileLock).release()
            (first as FileChannel).close()
        } catch (error: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", error)
        }
    }

    fun remove(key: Int) {
        synchronized(first!!) {
            (second as LinkedHashMap<Int, Any?>).remove(key)
        }
    }

    /**
     * Role 27 prints as "Pair{first second}", with null shown as "null".
     */
    override fun toString(): String {
        return when (id) {
            27 -> {
                "Pair{" + (first as String?) + " " + (second as String?) + "}"
            }
            else -> {
                super.toString()
            }
        }
    }

    /**
     * Returns 0 for APIs that do not need Play services. Otherwise it returns the value cached for
     * the API's minimum version, with -1 from get meaning "not cached".
     */
    fun getClientAvailability(p0: Context, p1: com.google.android.gms.common.api.e_2): Int {
        val cache: SparseIntArray = first as SparseIntArray
        val context: Context = p0
        val api: com.google.android.gms.common.api.e_2 = p1
        com.google.android.gms.common.internal.G_2.i(context)
        com.google.android.gms.common.internal.G_2.i(api)
        if (!api.requiresGooglePlayServices()) {
            return 0
        } else {
            val minApkVersion: Int = api.getMinApkVersion()
            var serviceVersion: Int = cache.get(minApkVersion, -1)
            if (serviceVersion != -1) {
                return serviceVersion
            } else {
                // Example: the cache holds {20: 0} and the minimum version is 10. Key 20 is above
                // 10 and maps to 0, so the result is 0 and {10: 0} is cached without calling the
                // checker. With {20: 2}, the checker runs instead.
                var index = 0
                var keyIndex = -1
                while (index < cache.size()) {
                    val key: Int = cache.keyAt(index)
                    if (key > minApkVersion && cache.get(key) == 0) {
                        keyIndex = index
                        break
                    }
                    ++index
                }
                // A newer cached version that was available means this one is available too.
                val version: Int = if (keyIndex == -1) {
                    (second as ServiceAvailability).checkAvailability(context, minApkVersion)
                } else {
                    0
                }
                // Whatever result is found, it is cached for this minimum version, so the next
                // call for the same version returns at the first lookup.
                cache.put(minApkVersion, version)
                serviceVersion = version
                return serviceVersion
            }
        }
    }

    /**
     * Logs with the context currently in first; failures are logged and swallowed like the other
     * billing methods.
     */
    fun logResult(result: Y0_2?) {
        try {
            logBillingResult(result, first as i1_2?)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Pairs the application from the consent module in first with the form produced by the
     * supplier in second, under tag 19.
     */
    fun createConsentHolder(): TaggedPair {
        val application = (first as ConsentModule).application as Application?
        val form = (second as com.google.android.gms.internal.consent_sdk.K_2)
            .zza() as com.google.android.gms.internal.consent_sdk.f_2?
        return TaggedPair(19, application, form)
    }

    /**
     * Writes the status into a copy of the context and stores that copy back into first, so every
     * later log carries the status. A non-zero timestamp goes only into this call's own copy;
     * first never keeps it.
     */
    fun logResultWithStatus(result: Y0_2?, status: Int, timestamp: Long) {
        try {
            val contextBuilder: n0_2 = (first as i1_2).g() as h1
            contextBuilder.c()
            i1_2.p(contextBuilder.e as i1_2?, status)
            var logContext = contextBuilder.a() as i1_2
            first = logContext
            if (timestamp != 0L) {
                val timedBuilder: n0_2 = logContext.g() as h1
                timedBuilder.c()
                i1_2.r(timedBuilder.e as i1_2?, timestamp)
                logContext = timedBuilder.a() as i1_2
            }
            logBillingResult(result, logContext)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Copies the result with the flag set in its nested details. The context in first is left
     * unchanged: a timestamp of 0 uses it as it is, and any other value goes into a one-off copy.
     */
    fun logResultWithFlag(result: Y0_2, timestamp: Long, flag: Boolean) {
        try {
            val resultBuilder: n0_2 = result.g() as X0_2
            val detailsBuilder: n0_2 = result.o().g() as m1
            detailsBuilder.c()
            o1_2.n(detailsBuilder.e as o1_2?, flag)
            resultBuilder.c()
            Y0_2.r(resultBuilder.e as Y0_2?, detailsBuilder.a() as o1_2)
            val updated = resultBuilder.a() as Y0_2
            val logContext: i1_2?
            if (timestamp == 0L) {
                logContext = first as i1_2?
            } else {
                val timedBuilder: n0_2 = (first as i1_2).g() as h1
                timedBuilder.c()
                i1_2.r(timedBuilder.e as i1_2?, timestamp)
                logContext = timedBuilder.a() as i1_2
            }
            logBillingResult(updated, logContext)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Combines the two methods above: the status is stored into first and persists, while the flag
     * and timestamp apply to this one log only.
     */
    fun logResultWithStatusAndFlag(result: Y0_2, status: Int, timestamp: Long, flag: Boolean) {
        try {
            val contextBuilder: n0_2 = (first as i1_2).g() as h1
            contextBuilder.c()
            i1_2.p(contextBuilder.e as i1_2?, status)
            first = contextBuilder.a() as i1_2
            val resultBuilder: n0_2 = result.g() as X0_2
            val detailsBuilder: n0_2 = result.o().g() as m1
            detailsBuilder.c()
            o1_2.n(detailsBuilder.e as o1_2?, flag)
            resultBuilder.c()
            Y0_2.r(resultBuilder.e as Y0_2?, detailsBuilder.a() as o1_2)
            val updated = resultBuilder.a() as Y0_2
            val logContext: i1_2?
            if (timestamp == 0L) {
                logContext = first as i1_2?
            } else {
                val timedBuilder: n0_2 = (first as i1_2).g() as h1
                timedBuilder.c()
                i1_2.r(timedBuilder.e as i1_2?, timestamp)
                logContext = timedBuilder.a() as i1_2
            }
            logBillingResult(updated, logContext)
        } catch (error: Throwable) {
            t_2.i("BillingLogger", "Unable to log.", error)
        }
    }

    /**
     * Tag 19 builds the consent pair. Every other tag runs the flag lookup.
     */
    override fun zza(): Any? {
        when (id) {
            19 -> {
                return createConsentHolder()
            }
            else -> {
                // Looks up a flag value, cached per key until the content observer invalidates the cache.
                val loader = first as com.google.android.gms.internal.measurement.p1_2
                val key = second as String?
                val contentResolver: ContentResolver = (loader.c as Context).contentResolver
                val uri: Uri = j1.a
                var value: String? = null
                var version: Any? = null
                // The first call creates the shared cache and registers the content observer. On
                // later calls, an invalidation flag left by the observer empties every cache map
                // and swaps in a new version token.
                synchronized(j1::class.java) {
                    val cache = j1.e
                    value = null
                    if (cache == null) {
                        j1.d.set(false)
                        j1.e = HashMap<Any?, Any?>(16, 1.0f)
                        j1.j = Any()
                        contentResolver.registerContentObserver(
                            j1.a, true,
                            com.google.android.gms.internal.measurement.i1_2(0, null)
                        )
                    } else if (j1.d.getAndSet(false)) {
                        j1.e.clear()
                        j1.f.clear()
                        j1.g.clear()
                        j1.h.clear()
                        j1.i.clear()
                        j1.j = Any()
                    }
                    // The token captured here lets a query result be cached only if no
                    // invalidation happened while the lock was released for the query.
                    version = j1.j
                    // A key that is present but maps to null returns null without querying again,
                    // so missing flags are cached too.
                    if (j1.e.containsKey(key)) {
                        val cached = j1.e.get(key) as String?
                        if (cached != null) {
                            value = cached
                        }
                        return value
                    }
                    val prefixCount = j1.k.size
                }
                // The provider is queried outside the lock, with the key as the only selection
                // argument.
                val cursor: Cursor? = contentResolver.query(j1.a, null, null, arrayOf(key), null)
                if (cursor != null) {
                    var string: String? = null
                    try {
                        if (cursor.moveToFirst()) {
                            // The flag value is read from column 1 of the first row.
                            string = cursor.getString(1)
                        } else {
                            synchronized(j1::class.java) {
                                if (version === j1.j) {
                                    // No row means the flag is absent. That is cached as null, but
                                    // only if the token has not changed since it was captured.
                                    j1.e.put(key, null)
                                }
                            }
                            return value
                        }
                    } finally {
                        cursor.close()
                    }
                    if (string != null && string.equals(null)) {
                        string = null
                    }
                    synchronized(j1::class.java) {
                        // Same token check as above, so a result fetched before an invalidation
                        // does not fill the freshly cleared cache.
                        if (version === j1.j) {
                            j1.e.put(key, string)
                        }
                    }
                    if (string != null) {
                        value = string
                    }
                }
                return value
            }
        }
    }

    /**
     * Stores the bitmap in the slot from first, attaches that slot to the request in second and
     * then completes the request, so it sees the result when it completes.
     */
    override fun zza(bitmap: Bitmap?) {
        val slot = first as Slot
        slot.value = bitmap
        val request = second as ImageRequest
        request.result = slot
        request.complete()
    }

    companion object {
        // Takes an exclusive lock on a file shared between processes; returns null if that fails.
        @JvmStatic
        fun acquire(context: Context): PayloadHolder? {
            // The lock file lives in the app's files directory. channel.lock() blocks until the
            // lock is granted, and on success the return inside try skips the cleanup below. An
            // OverlappingFileLockException means this process already holds an overlapping lock on
            // the file.
            var channel: FileChannel? = null
            var lock: FileLock? = null
            val error: Throwable = try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                return PayloadHolder(21, channel, lock)
            } catch (e: IOException) {
                e
            } catch (e: Error) {
                e
            } catch (e: OverlappingFileLockException) {
                e
            }
            Log.e(
                "CrossProcessLock",
                "encountered error while creating and acquiring the lock, ignoring",
                error
            )
            // On failure, whatever was opened is released or closed. Errors during that cleanup
            // are ignored, and null is returned.
            if (lock != null) {
                try {
                    lock.release()
                } catch (ignored: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (ignored: IOException) {
                }
            }
            return null
        }

        // Encodes each name as a quoted, escaped JSON string.
        @JvmStatic
        fun jsonOptions(vararg names: String): PayloadHolder {
            // Builds one escaped byte string per name and returns them as role 1, with a copy of
            // the names in first.
            try {
                val byteStrings = arrayOfNulls<ByteString>(names.size)
                val buffer = Buffer()
                for (i in names.indices) {
                    val name = names[i]
                    val replacements = JsonUtf8Writer.REPLACEMENT_CHARS
                    buffer.writeByte(34)
                    val length = name.length
                    var last = 0
                    for (index in 0 until length) {
                        val ch = name[index]
                        val replacement: String?
                        if (ch < '\u0080') {
                            // ASCII characters with no replacement in the table are copied as they
                            // are, in runs. Only mapped ASCII characters and the line and
                            // paragraph separators U+2028 and U+2029 get escaped.
                            replacement = replacements[ch.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        // The unescaped run since the last replacement is flushed before each
                        // escape, so the characters keep their order.
                        if (last < index) {
                            buffer.writeUtf8Range(last, index, name)
                        }
                        buffer.writeUtf8(replacement)
                        last = index + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8Range(last, length, name)
                    }
                    buffer.writeByte(34)
                    // Reading one byte removes the opening quote, so each stored string is the
                    // escaped name plus the closing quote: "ab" is written as quote a b quote and
                    // stored as a b quote. Reading the whole size also empties the buffer for the
                    // next name.
                    buffer.readByte()
                    byteStrings[i] = buffer.readByteString(buffer.size)
                }
                return PayloadHolder(1, names.clone(), l0_2.u(byteStrings))
            } catch (e: IOException) {
                // The buffer lives only in memory, so an IOException is rethrown as an
                // AssertionError instead of being returned to callers.
                throw AssertionError(e)
            }
        }
    }
}
