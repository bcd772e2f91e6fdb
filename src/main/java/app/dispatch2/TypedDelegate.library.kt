/*
 * Adapts one wrapped object to many callback interfaces: most methods cast delegate to the single
 * type they need, so an instance only serves the callbacks that match what it was built with, and
 * other calls fail with ClassCastException. The kind tag picks the secondary constructor's default
 * delegate and which loader build returns. Alongside the callbacks sit helpers for a network cache
 * directory whose file names come from filenameForUrl, and a download-list replacement. Two
 * Matroska element handlers read bytes from a MediaInput and store the results as state on the
 * MkvExtractor delegate, where blockState carries a block's progress from one call to the next.
 */
package app.dispatch2

import app.ads.AdsConfig
import app.cache.DigestUpdater
import app.consent.ApplicationHolder
import app.dispatch.ColorMapping
import app.dispatch.DisplayHelper
import app.dispatch.MultiDispatcher
import app.download.db.DownloadInfo
import app.download.db.DownloadStore
import app.drawable.DrawableLoader
import app.extract.EncryptionData
import app.extract.MediaInput
import app.flow.Mapper
import app.future.ResultFuture
import app.image.ValueFactory
import app.intent.ResultCallback
import app.intent.ResultData
import app.loader.DataLoader
import app.loader.DataLoaderFactory
import app.loader.DrawableOpener
import app.loader.LoaderRegistry
import app.loader.ResourceDataLoader
import app.measurement2.MeasurementContext
import app.measurement2.MeasurementLog
import app.mkv.MkvExtractor
import app.mkv.MkvTrack
import app.model.ModelSource
import app.rx.ItemConsumer
import app.rx.ItemFunction
import app.scrape.HlsFunction
import app.scrape.ScrapeDependencies
import app.scrape.TwitchWebSession
import app.session.SessionState
import app.source.StreamSource
import app.sql.SqlProgram
import app.sql.SqlQuery
import app.state.StateHolder
import app.storage.tree.BoundsCallback
import app.storage.tree.InsetLayoutParams
import app.storage.tree.TreeLayoutManager
import app.stream.Streams
import app.support.ReactiveStream
import app.task.OverlayEventBridge
import app.text.Strings
import app.viewmodel.StateViewModel
import app.work.TaskAction

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.DifferentialMotionFlingTarget
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.e0_2
import androidx.work.impl.m_2

import com.android.billingclient.api.ProxyBillingActivityV2
import com.code.app.view.download.DownloadListFragment
import com.code.data.model.twitch.TwitchToken
import com.google.android.exoplayer2.ParserException
import com.google.android.gms.internal.ads.C7_2
import com.google.android.gms.internal.ads.Tt
import com.google.android.gms.internal.ads.y7_2
import com.google.android.gms.internal.ads.yw
import com.google.android.gms.internal.consent_sdk.J_2
import com.google.android.material.appbar.AppBarLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * delegate is the wrapped object every cast below targets; kind is an integer tag read only by
 * build (11 versus any other value) and by the secondary constructor.
 */
class TypedDelegate(
    @JvmField val delegate: Any?,
    @JvmField val kind: Int,
) : BoundsCallback, DisplayHelper, ResultCallback, Mapper, StreamSource, DataLoaderFactory, DrawableOpener,
    DigestUpdater, ValueFactory, OnApplyWindowInsetsListener, DifferentialMotionFlingTarget,
    ItemConsumer, SqlQuery, ItemFunction, yw, com.google.android.gms.common.internal.f_2, J_2 {

    /**
     * kind 16 gets an 8-byte ByteBuffer, which is the delegate update expects; every other kind
     * gets an empty ConcurrentHashMap.
     */
    constructor(kind: Int) : this(
        if (kind == 16) ByteBuffer.allocate(8) else ConcurrentHashMap<Any, Any>(),
        kind,
    ) {
        if (kind != 16) {
            AtomicInteger(0)
        }
    }

    /**
     * Wraps a new GestureDetector built from the context and listener, tagged with kind 22.
     */
    constructor(context: Context, listener: GestureDetector.SimpleOnGestureListener) : this(
        GestureDetector(context, listener, null),
        22,
    )

    /**
     * Requires a delegate of type m_2 and takes its context from c. The directory is created on
     * demand, and its File is returned even if mkdirs fails.
     */
    fun getNetworkCacheDir(): File {
        val context = (delegate as m_2).c
        val localFile = File(context.cacheDir, "lottie_network_cache")
        // A plain file left at this path would block mkdirs, so it is deleted first.
        if (localFile.isFile) {
            localFile.delete()
        }
        if (!localFile.exists()) {
            localFile.mkdirs()
        }
        return localFile
    }

    /**
     * The target name is built with isTemp true, so the suffix is ".temp" followed by the
     * extension. The whole stream is copied in 1024-byte chunks. FileOutputStream truncates any
     * existing file of that name, so a second write for the same URL replaces the first.
     */
    @Throws(IOException::class)
    fun writeTempCacheFile(url: String, stream: InputStream, extension: FileExtension): File {
        val fileName = filenameForUrl(url, extension, true)
        val file = File(getNetworkCacheDir(), fileName)
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    // read returns -1 only at end of stream; a zero-byte read just loops again.
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            // The input stream is closed even when opening or writing the output throws.
            stream.close()
        }
        return file
    }

    /**
     * Requires an OverlayEventBridge delegate. The event's b field is the token and its a field is
     * the code. Codes not listed in the when below are ignored after the token step.
     */
    fun handleOverlayEvent(event: Tt) {
        val bridge = delegate as OverlayEventBridge
        val token = event.b
        val code = event.a
        // A null or empty token leaves the bridge's existing sessionToken in place.
        if (!TextUtils.isEmpty(token)) {
            val flag: y7_2 = C7_2.Jb
            // The flag value must be a Boolean. When it is true, a new token is never stored.
            if (!(AdsConfig.instance.flags.get(flag) as Boolean)) {
                bridge.sessionToken = token
            }
        }
        when (code) {
            8152 -> bridge.dispatchEvent("onLMDOverlayOpened", HashMap<String, String>())
            8153 -> bridge.dispatchEvent("onLMDOverlayClicked", HashMap<String, String>())
            8155 -> bridge.dispatchEvent("onLMDOverlayClose", HashMap<String, String>())
            // 8157 dispatches nothing; it only clears the token, the pending request and the open
            // flag.
            8157 -> {
                bridge.sessionToken = null
                bridge.pendingRequest = null
                bridge.overlayOpen = false
            }
            // The three failure codes share one event, carrying the code as text, e.g. 8161
            // becomes {"error": "8161"}.
            8160, 8161, 8162 -> {
                val map = HashMap<String, String>()
                map["error"] = code.toString()
                bridge.dispatchEvent("onLMDOverlayFailedToOpen", map)
            }
        }
    }

    /**
     * Requires a Service delegate. The log is checked with checkInitialized before it is handed
     * out.
     */
    fun getMeasurementLog(): MeasurementLog {
        val log = MeasurementContext.getInstance(delegate as Service, null, null).log
        MeasurementContext.checkInitialized(log)
        return log
    }

    /**
     * Declares Drawable as the data type that open produces and close receives.
     */
    override fun dataClass(): Class<*> {
        return Drawable::class.java
    }

    /**
     * Requires a ProxyBillingActivityV2 delegate. The billing response code is parsed from the
     * result intent, forwarded to the receiver in F if one is set, and the activity is then
     * finished.
     */
    override fun onResult(o: Any?) {
        val activity = delegate as ProxyBillingActivityV2
        val result = o as ResultData
        val data = result.data
        val responseCode = com.google.android.gms.internal.play_billing.t_2.e("ProxyBillingActivityV2", data).a
        val receiver = activity.F
        if (receiver != null) {
            // When the result carries no intent, the receiver gets null extras.
            receiver.send(responseCode, data?.extras)
        }
        val resultCode = result.resultCode
        // -1 is the platform's RESULT_OK, so a warning is logged unless the activity succeeded and
        // billing reported 0.
        if (resultCode != -1 || responseCode != 0) {
            com.google.android.gms.internal.play_billing.t_2.h(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + resultCode +
                    " and billing's responseCode: " + responseCode
            )
        }
        // The activity finishes on every path, success or not.
        activity.finish()
    }

    /**
     * Feeds the key bytes into the digest, then the frame value as 8 big-endian bytes, e.g. frame
     * 1 adds 00 00 00 00 00 00 00 01. The delegate must be the ByteBuffer from the kind-16
     * constructor.
     */
    override fun update(bytes: ByteArray, value: Any?, digest: MessageDigest) {
        val frame = value as Long
        digest.update(bytes)
        val buffer = delegate as ByteBuffer
        // The one shared buffer is locked so concurrent callers cannot overwrite each other's
        // bytes between putLong and array.
        synchronized(buffer) {
            (buffer as Buffer).position(0)
            // Without the reset to position 0, the second call would start at position 8 and
            // putLong would overflow; array returns all 8 bytes of the backing array.
            digest.update(buffer.putLong(frame).array())
        }
    }

    /**
     * Requires a WindowManager delegate and hands its default display to the dispatcher.
     */
    override fun register(listener: MultiDispatcher) {
        listener.updateRefreshRate((delegate as WindowManager).defaultDisplay)
    }

    /**
     * Outer left edge of a child: left minus decoration inset minus margin, e.g. left 100, inset
     * 8, margin 4 gives 88. Both casts read the same InsetLayoutParams.
     */
    override fun childStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as InsetLayoutParams
        return view.left - (view.layoutParams as InsetLayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    /**
     * Requires a room driver statement delegate whose F array holds one type code per argument
     * slot. Slot 0 is skipped because binding indices start at 1. Codes 3 and 4 need non-null
     * entries, and codes outside 1 to 5 leave the slot unbound.
     */
    override fun bindTo(program: SqlProgram) {
        val statement = delegate as androidx.room.driver.e_2
        val length = statement.F.size
        for (i in 1 until length) {
            when (statement.F[i]) {
                1 -> program.bindLong(i, statement.G[i])
                2 -> program.bindDouble(i, statement.H[i])
                3 -> program.bindString(i, statement.I[i]!!)
                4 -> program.bindBlob(i, statement.J[i]!!)
                5 -> program.bindNull(i)
            }
        }
    }

    /**
     * Requires a TreeLayoutManager delegate; the parent's start is its left padding.
     */
    override fun parentStart(): Int {
        return (delegate as TreeLayoutManager).leftPadding()
    }

    /**
     * Builds a new StateViewModel on each call from the StateHolder's model and owner.
     */
    override fun create(): Any {
        val holder = delegate as StateHolder
        return StateViewModel(holder.model as ModelSource, holder.owner as e0_2)
    }

    /**
     * Requires a Context delegate, passed twice to DrawableLoader with the given theme.
     */
    override fun open(id: Int, theme: Resources.Theme?, resources: Resources): Any? {
        val context = delegate as Context
        return DrawableLoader.load(context, context, id, theme)
    }

    /**
     * Parent end is width minus right padding, e.g. 1080 minus 16 gives 1064.
     */
    override fun parentEnd(): Int {
        val manager = delegate as TreeLayoutManager
        return manager.width - manager.rightPadding()
    }

    /**
     * Kind 11 loads with the delegate as Context and this object as the drawable opener. Any other
     * kind needs a Resources delegate and takes the registry's Uri-to-InputStream loader.
     */
    override fun build(registry: LoaderRegistry): DataLoader {
        return when (kind) {
            11 -> ResourceDataLoader(delegate as Context, this)
            else -> ResourceDataLoader(delegate as Resources, registry.loaderFor(Uri::class.java, InputStream::class.java))
        }
    }

    override fun release() {}

    /**
     * Child lookup is passed straight to the TreeLayoutManager delegate.
     */
    override fun childAt(index: Int): View? {
        return (delegate as TreeLayoutManager).getChildView(index)
    }

    /**
     * Requires an AppBarLayout delegate. Insets are kept only when the bar fits system windows,
     * and null is stored otherwise. The incoming insets are always returned unchanged, so they are
     * not consumed here.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val appBar = delegate as AppBarLayout
        // Static field read; its only effect is initializing ViewCompat.
        val viewMap = ViewCompat.a
        val newInsets = if (appBar.fitsSystemWindows) {
            insets
        } else {
            null
        }
        // Invalidation and relayout happen only when the stored insets actually change, which
        // avoids a layout pass on every identical dispatch.
        if (!Objects.equals(appBar.I, newInsets)) {
            appBar.I = newInsets
            // Drawing stays enabled only when W is set and the top inset is positive.
            appBar.setWillNotDraw(!(appBar.W != null && appBar.topInset > 0))
            appBar.requestLayout()
        }
        return insets
    }

    /**
     * The argument must be a Context. It is wrapped with this object in a TaskAction of type 4 and
     * exposed as a stream.
     */
    override fun load(o: Any?): ReactiveStream {
        val context = o as Context
        return Streams.fromTask(TaskAction(4, context, this))
    }

    /**
     * Zero velocity returns false without touching a running fling. Any other velocity aborts the
     * current fling before starting the new one on the NestedScrollView delegate.
     */
    override fun startDifferentialMotionFling(velocity: Float): Boolean {
        if (velocity == 0.0f) {
            return false
        }
        stopDifferentialMotionFling()
        (delegate as NestedScrollView).d(velocity.toInt())
        return true
    }

    /**
     * Returns the SQL text held in the statement delegate's e field.
     */
    override fun getSql(): String {
        return (delegate as androidx.room.driver.e_2).e
    }

    /**
     * Mirror of childStart: right plus inset plus margin, e.g. 500 plus 8 plus 4 gives 512.
     */
    override fun childEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as InsetLayoutParams
        return view.right + (view.layoutParams as InsetLayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    /**
     * Only casts the argument, so a non-Drawable throws ClassCastException; nothing is freed.
     */
    override fun close(o: Any?) {
        o as Drawable
    }

    /**
     * The view's vertical scroll factor is negated before it is returned.
     */
    override fun getScaledScrollFactor(): Float {
        return -(delegate as NestedScrollView).getVerticalScrollFactorCompat()
    }

    /**
     * Aborts the animation held in the NestedScrollView's F field.
     */
    override fun stopDifferentialMotionFling() {
        (delegate as NestedScrollView).F.abortAnimation()
    }

    /**
     * Reads the active flag of the SessionState delegate.
     */
    override fun isActive(): Boolean {
        return (delegate as SessionState).active
    }

    /**
     * Ids 161 and 163 run a block state machine kept in extractor.blockState: 0 means the track
     * number has not been read, 1 means the header is still to come, and 2 means sizes and time
     * are known and samples are being written. Other ids store one binary field, mostly on the
     * current track entry.
     */
    @Throws(ParserException::class)
    fun parseBinaryElement(id: Int, contentSize: Int, input: MediaInput) {
        val extractor = delegate as MkvExtractor
        val varintReader = extractor.varintReader
        val tracks = extractor.tracks
        val seekEntryIdBytes = extractor.seekEntryIdBytes
        val scratch = extractor.scratch
        if (id == 161 || id == 163) {
            if (extractor.blockState == 0) {
                // The track number is an unsigned varint of at most 8 bytes, and its byte length
                // is kept to work out how much of the content follows it.
                extractor.blockTrackNumber = varintReader.readUnsignedVarint(input, false, true, 8).toInt()
                extractor.blockTrackNumberLength = varintReader.length
                extractor.blockDurationUs = -9223372036854775807L
                extractor.blockState = 1
                scratch.reset(0)
            }
            // For a track number with no registered track, the rest of the element is skipped and
            // the state returns to 0.
            val track = tracks.get(extractor.blockTrackNumber) as MkvTrack?
            if (track == null) {
                input.skip(contentSize - extractor.blockTrackNumberLength)
                extractor.blockState = 0
                return
            }
            // The found track must have an output; otherwise this throws.
            track.output!!
            if (extractor.blockState == 1) {
                // The first 3 scratch bytes are a 16-bit timecode followed by a flags byte.
                extractor.readScratch(input, 3)
                // Lacing comes from bits 1 and 2 of the flags byte, e.g. 0x06 gives 3 and 0x02
                // gives 1.
                val lacing = (scratch.data[2].toInt() and 6) shr 1
                // Unlaced: a single sample fills the rest, e.g. content 1000 with a 1-byte track
                // number gives 996.
                if (lacing == 0) {
                    extractor.blockSampleCount = 1
                    var sizes = extractor.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(1)
                    } else if (sizes.size < 1) {
                        // A grown array does not copy old entries; every entry that is used is
                        // rewritten below.
                        sizes = IntArray(Math.max(sizes.size * 2, 1))
                    }
                    extractor.blockSampleSizes = sizes
                    sizes[0] = contentSize - extractor.blockTrackNumberLength - 3
                } else {
                    extractor.readScratch(input, 4)
                    // The fourth byte holds the frame count minus one, e.g. 0x02 means 3 samples.
                    val sampleCount = (scratch.data[3].toInt() and 0xff) + 1
                    extractor.blockSampleCount = sampleCount
                    var sizes = extractor.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(sampleCount)
                    } else if (sizes.size < sampleCount) {
                        sizes = IntArray(Math.max(sizes.size * 2, sampleCount))
                    }
                    extractor.blockSampleSizes = sizes
                    if (lacing != 2) {
                        if (lacing == 1) {
                            // Xiph lacing
                            var index = 0
                            var totalSize = 0
                            // headerSize counts scratch bytes consumed so far. Each Xiph size adds
                            // bytes until one is not 255, e.g. FF 10 gives 255 plus 16, which is
                            // 271.
                            var headerSize = 4
                            val lastIndex = extractor.blockSampleCount - 1
                            while (index < lastIndex) {
                                extractor.blockSampleSizes[index] = 0
                                while (true) {
                                    val nextHeaderSize = headerSize + 1
                                    extractor.readScratch(input, nextHeaderSize)
                                    val byteValue = scratch.data[headerSize].toInt() and 0xff
                                    extractor.blockSampleSizes[index] += byteValue
                                    val sampleSize = extractor.blockSampleSizes[index]
                                    headerSize = nextHeaderSize
                                    if (byteValue != 255) {
                                        totalSize += sampleSize
                                        index++
                                        break
                                    }
                                }
                            }
                            // The last sample takes what remains, e.g. 1000 minus 1 minus header 7
                            // minus 500 already sized gives 492.
                            extractor.blockSampleSizes[lastIndex] =
                                contentSize - extractor.blockTrackNumberLength - headerSize - totalSize
                        } else {
                            if (lacing != 3) {
                                throw ParserException.a("Unexpected lacing value: $lacing", null)
                            }
                            // EBML lacing
                            var index = 0
                            var totalSize = 0
                            var headerSize = 4
                            val lastIndex = extractor.blockSampleCount - 1
                            // The first EBML size is a plain varint. Each later size is a signed
                            // difference from the previous one, biased by 2^(7n+6)-1, where n is
                            // the number of extra bytes.
                            while (index < lastIndex) {
                                extractor.blockSampleSizes[index] = 0
                                var readPosition = headerSize + 1
                                extractor.readScratch(input, readPosition)
                                // A zero first byte has no marker bit, so its length cannot be
                                // found.
                                if (scratch.data[headerSize].toInt() == 0) {
                                    throw ParserException.a("No valid varint length mask found", null)
                                }
                                var lengthBits = 0
                                var nextHeaderSize = readPosition
                                var readValue = 0L
                                while (lengthBits < 8) {
                                    // lengthBits counts leading zero bits, which is the number of
                                    // extra bytes, e.g. 0x40 gives 1 extra byte.
                                    val mask = 1 shl (7 - lengthBits)
                                    if ((scratch.data[headerSize].toInt() and mask) == 0) {
                                        lengthBits++
                                        continue
                                    }
                                    nextHeaderSize = readPosition + lengthBits
                                    extractor.readScratch(input, nextHeaderSize)
                                    // The marker bit is masked off and the following bytes are
                                    // appended, e.g. 41 00 gives 0x100, which is 256. A later
                                    // one-byte 0x81 gives 1 minus 63, so -62 is added to the
                                    // previous size.
                                    readValue = (scratch.data[headerSize].toInt() and 0xff and mask.inv()).toLong()
                                    while (readPosition < nextHeaderSize) {
                                        readValue = (readValue shl 8) or (scratch.data[readPosition].toInt() and 0xff).toLong()
                                        readPosition++
                                    }
                                    if (index > 0) {
                                        readValue -= (1L shl (lengthBits * 7 + 6)) - 1L
                                    }
                                    break
                                }
                                // The range is checked before the Long is narrowed to Int.
                                if (readValue < Int.MIN_VALUE || readValue > Int.MAX_VALUE) {
                                    throw ParserException.a("EBML lacing sample size out of range.", null)
                                }
                                var sampleSize = readValue.toInt()
                                val blockSizes = extractor.blockSampleSizes
                                if (index != 0) {
                                    sampleSize += blockSizes[index - 1]
                                }
                                blockSizes[index] = sampleSize
                                totalSize += sampleSize
                                index++
                                headerSize = nextHeaderSize
                            }
                            // As with Xiph lacing, the last sample takes the bytes left after the
                            // header and the earlier sizes.
                            extractor.blockSampleSizes[lastIndex] =
                                contentSize - extractor.blockTrackNumberLength - headerSize - totalSize
                        }
                    } else {
                        // Fixed-size lacing
                        val remaining = contentSize - extractor.blockTrackNumberLength - 4
                        val count = extractor.blockSampleCount
                        // Fixed lacing splits the rest evenly with integer division, e.g. 1000
                        // minus 1 minus 4 is 995, which over 3 samples gives 331 each.
                        Arrays.fill(sizes, 0, count, remaining / count)
                    }
                }
                val data = scratch.data
                // data[0] is not masked, so the timecode is signed, e.g. FF FE gives -2. It is
                // scaled and added to the cluster's time.
                val timecode = (data[1].toInt() and 0xff) or (data[0].toInt() shl 8)
                val clusterTimecode = extractor.clusterTimecodeUs
                extractor.blockTimeUs = extractor.scaleTimecodeToUs(timecode.toLong()) + clusterTimecode
                // The sample flag is 1 when track.type is 2, or for id 163 when the top flags bit
                // is set; it is 0 otherwise.
                extractor.blockFlags =
                    if (track.type != 2 && (id != 163 || (scratch.data[2].toInt() and 0x80) != 128)) 0 else 1
                extractor.blockState = 2
                extractor.blockSampleIndex = 0
            }
            // For id 163, every sample is written and committed at once, spaced by the default
            // duration, e.g. index 2 at 20000000 ns adds 40000 us.
            if (id == 163) {
                while (true) {
                    val index = extractor.blockSampleIndex
                    if (index >= extractor.blockSampleCount) {
                        break
                    }
                    val sampleSize = extractor.writeSampleData(input, track, extractor.blockSampleSizes[index], false)
                    val blockTime = extractor.blockTimeUs
                    extractor.commitSampleToOutput(
                        track,
                        extractor.blockSampleIndex * track.defaultSampleDurationNs / 1000 + blockTime,
                        extractor.blockFlags,
                        sampleSize,
                        0
                    )
                    extractor.blockSampleIndex++
                }
                // After the last commit, the state returns to 0, ready for the next block.
                extractor.blockState = 0
                return
            }
            // For id 161, samples are only written and their written sizes stored back; nothing is
            // committed here and blockState stays 2.
            while (true) {
                val index = extractor.blockSampleIndex
                if (index >= extractor.blockSampleCount) {
                    return
                }
                val sizes = extractor.blockSampleSizes
                sizes[index] = extractor.writeSampleData(input, track, sizes[index], true)
                extractor.blockSampleIndex++
            }
        }
        when (id) {
            165 -> {
                // Outside state 2 the content is neither read nor skipped. Inside state 2, only
                // additional id 4 on a V_VP9 track is kept; anything else is skipped.
                if (extractor.blockState == 2) {
                    val track = tracks.get(extractor.blockTrackNumber) as MkvTrack
                    val additionalId = extractor.blockAdditionalId
                    val additionalData = extractor.blockAdditionalData
                    if (additionalId == 4 && "V_VP9" == track.codecId) {
                        additionalData.reset(contentSize)
                        input.readFully(additionalData.data, 0, contentSize)
                        return
                    }
                    input.skip(contentSize)
                    return
                }
            }

            16877 -> {
                extractor.assertInTrackEntry(id)
                val currentTrack = extractor.currentTrack
                val addIdType = currentTrack.blockAddIdType
                // The extra data is kept only for the two listed add-id types; any other type is
                // skipped.
                if (addIdType != 1685485123 && addIdType != 1685480259) {
                    input.skip(contentSize)
                    return
                }
                val bytes = ByteArray(contentSize)
                currentTrack.blockAddIdExtraData = bytes
                input.readFully(bytes, 0, contentSize)
            }

            16981 -> {
                extractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                extractor.currentTrack.compressionSettings = bytes
                input.readFully(bytes, 0, contentSize)
            }

            // Unlike the neighbouring cases, the bytes are read before the track-entry check, then
            // wrapped in EncryptionData(1, bytes, 0, 0).
            18402 -> {
                val bytes = ByteArray(contentSize)
                input.readFully(bytes, 0, contentSize)
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.encryptionData = EncryptionData(1, bytes, 0, 0)
            }

            21419 -> {
                Arrays.fill(seekEntryIdBytes.data, 0.toByte())
                // Up to 4 bytes are right-aligned in a zeroed buffer, e.g. 53 AB becomes 00 00 53
                // AB, which reads as 0x53AB.
                input.readFully(seekEntryIdBytes.data, 4 - contentSize, contentSize)
                seekEntryIdBytes.setPosition(0)
                extractor.seekEntryId = seekEntryIdBytes.readUnsignedInt().toInt()
            }

            25506 -> {
                extractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                extractor.currentTrack.codecPrivate = bytes
                input.readFully(bytes, 0, contentSize)
            }

            30322 -> {
                extractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                extractor.currentTrack.projectionPrivate = bytes
                input.readFully(bytes, 0, contentSize)
            }

            else -> throw ParserException.a("Unexpected id: $id", null)
        }
    }


    /**
     * Requires a DownloadStore delegate. The list for the status is searched linearly by
     * downloadId, the first match is replaced, and the list is returned either way.
     */
    fun replaceDownload(status: Int, download: DownloadInfo): ArrayList<Any?> {
        val list = (delegate as DownloadStore).listDownloads(status) as ArrayList<Any?>
        val size = list.size
        var index = 0
        var position = 0
        while (true) {
            // Reaching the end without a match sets index to -1, so the list is returned
            // unchanged.
            if (position >= size) {
                index = -1
                break
            }
            val item = list[position]
            position++
            if ((item as DownloadInfo).downloadId() == download.downloadId()) {
                break
            }
            index++
        }
        if (index != -1) {
            list[index] = download
        }
        return list
    }

    /**
     * Looks for a finished cache file (no temp suffix) as JSON, then ZIP, then GZIP; the first
     * that exists wins and null means none do.
     */
    fun getCachedFile(url: String): File? {
        val jsonFile = File(getNetworkCacheDir(), filenameForUrl(url, FileExtension.JSON, false))
        if (jsonFile.exists()) {
            return jsonFile
        }
        val zipFile = File(getNetworkCacheDir(), filenameForUrl(url, FileExtension.ZIP, false))
        if (zipFile.exists()) {
            return zipFile
        }
        val gzipFile = File(getNetworkCacheDir(), filenameForUrl(url, FileExtension.GZIP, false))
        if (gzipFile.exists()) {
            return gzipFile
        }
        return null
    }

    /**
     * Checks unsupported values by throwing, and writes track fields only after assertInTrackEntry
     * passes. Ids not listed are ignored.
     */
    @Throws(ParserException::class)
    fun parseLongElement(id: Int, value: Long) {
        val extractor = delegate as MkvExtractor
        when (id) {
            20529 -> if (value != 0L) {
                throw ParserException.a("ContentEncodingOrder $value not supported", null)
            }

            20530 -> if (value != 1L) {
                throw ParserException.a("ContentEncodingScope $value not supported", null)
            }

            131 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.type = value.toInt()
            }

            136 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.flagDefault = value == 1L
            }

            // The block duration is converted through scaleTimecodeToUs like every other timecode
            // here.
            155 -> extractor.blockDurationUs = extractor.scaleTimecodeToUs(value)

            159 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.channelCount = value.toInt()
            }

            176 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.pixelWidth = value.toInt()
            }

            179 -> {
                extractor.assertInCues(id)
                extractor.cueTimesUs.add(extractor.scaleTimecodeToUs(value))
            }

            186 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.pixelHeight = value.toInt()
            }

            215 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.number = value.toInt()
            }

            231 -> extractor.clusterTimecodeUs = extractor.scaleTimecodeToUs(value)

            238 -> extractor.blockAdditionalId = value.toInt()

            // Only the first cluster position is recorded while seenClusterPositionForCuePoint is
            // false.
            241 -> if (!extractor.seenClusterPositionForCuePoint) {
                extractor.assertInCues(id)
                extractor.cueClusterPositions.add(value)
                extractor.seenClusterPositionForCuePoint = true
            }

            251 -> extractor.blockHasReferenceBlock = true

            16871 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.blockAddIdType = value.toInt()
            }

            16980 -> if (value != 3L) {
                throw ParserException.a("ContentCompAlgo $value not supported", null)
            }

            // DocTypeReadVersion 1 and 2 are accepted; any other value throws.
            17029 -> if (value < 1L || value > 2L) {
                throw ParserException.a("DocTypeReadVersion $value not supported", null)
            }

            17143 -> if (value != 1L) {
                throw ParserException.a("EBMLReadVersion $value not supported", null)
            }

            18401 -> if (value != 5L) {
                throw ParserException.a("ContentEncAlgo $value not supported", null)
            }

            18408 -> if (value != 1L) {
                throw ParserException.a("AESSettingsCipherMode $value not supported", null)
            }

            // A seek position is relative to the segment content, e.g. 4000 plus 48 gives 4048.
            21420 -> extractor.seekEntryPosition = value + extractor.segmentContentPosition

            21432 -> {
                val stereoMode = value.toInt()
                extractor.assertInTrackEntry(id)
                // Stored values differ from the file's: 1 becomes 2, 3 becomes 1 and 15 becomes 3.
                // Other values leave the field as it was.
                when (stereoMode) {
                    0 -> extractor.currentTrack.stereoMode = 0
                    1 -> extractor.currentTrack.stereoMode = 2
                    3 -> extractor.currentTrack.stereoMode = 1
                    15 -> extractor.currentTrack.stereoMode = 3
                }
            }

            21680 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayWidth = value.toInt()
            }

            21682 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayUnit = value.toInt()
            }

            21690 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayHeight = value.toInt()
            }

            21930 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.flagForced = value == 1L
            }

            21998 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxBlockAdditionId = value.toInt()
            }

            22186 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.codecDelayNs = value
            }

            22203 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.seekPreRollNs = value
            }

            25188 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.audioBitDepth = value.toInt()
            }

            30114 -> extractor.discardPadding = value

            30321 -> {
                extractor.assertInTrackEntry(id)
                val projectionType = value.toInt()
                // Only projection values 0 to 3 are stored; other values leave the field as it
                // was.
                when (projectionType) {
                    0 -> extractor.currentTrack.projectionType = 0
                    1 -> extractor.currentTrack.projectionType = 1
                    2 -> extractor.currentTrack.projectionType = 2
                    3 -> extractor.currentTrack.projectionType = 3
                }
            }

            2352003 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.defaultSampleDurationNs = value.toInt()
            }

            2807729 -> extractor.timecodeScale = value

            21945 -> {
                extractor.assertInTrackEntry(id)
                val range = value.toInt()
                // Range values are swapped when stored, 1 to 2 and 2 to 1; others are ignored.
                when (range) {
                    1 -> extractor.currentTrack.colorRange = 2
                    2 -> extractor.currentTrack.colorRange = 1
                }
            }

            21946 -> {
                extractor.assertInTrackEntry(id)
                val transfer = ColorMapping.colorTransferOf(value.toInt())
                // A -1 from the mapping leaves colorTransfer as it was.
                if (transfer != -1) {
                    extractor.currentTrack.colorTransfer = transfer
                }
            }

            21947 -> {
                extractor.assertInTrackEntry(id)
                // hasColorInfo is set even when the space has no mapping.
                extractor.currentTrack.hasColorInfo = true
                val space = ColorMapping.colorSpaceOf(value.toInt())
                if (space != -1) {
                    extractor.currentTrack.colorSpace = space
                }
            }

            21948 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxContentLuminance = value.toInt()
            }

            21949 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxFrameAverageLuminance = value.toInt()
            }
        }
    }

    /**
     * Builds a new consent object from the ApplicationHolder delegate's application.
     */
    override fun zza(): Any {
        val application = (delegate as ApplicationHolder).application as Application
        return com.google.android.gms.internal.consent_sdk.f_2(application)
    }

    override fun zza_3(): ResultFuture {
        val generator = delegate as com.google.android.gms.ads.nonagon.signalgeneration.i_2
        // Asks the generator for a signal with "BANNER" and an empty Bundle, and returns its
        // result future.
        return generator.Q4(generator.E, null, "BANNER", null, null, 0, null, Bundle(), null).b.zzb() as ResultFuture
    }

    companion object {
        // Names too long for the file system are replaced by their MD5 hex digest.
        @JvmStatic
        fun filenameForUrl(url: String, extension: FileExtension, isTemp: Boolean): String {
            // Temp names put ".temp" in front of the extension text.
            val suffix = if (isTemp) {
                ".temp" + extension.extension
            } else {
                extension.extension
            }
            var name = url.replace("\\W+".toRegex(), "")
            // Name plus suffix stays within 242 characters, so with the 13-character prefix the
            // full name is at most 255.
            val maxLength = 242 - suffix.length
            if (name.length > maxLength) {
                var index = 0
                val digest = try {
                    MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5, the name is cut to the allowed length instead.
                    name = name.substring(0, maxLength)
                    return Strings.concat("lottie_cache_", name, suffix)
                }
                // The 16-byte digest becomes 32 hex characters, so long URLs map to names of fixed
                // length.
                val hash = digest.digest(name.toByteArray())
                val builder = StringBuilder()
                while (index < hash.size) {
                    // Formatting a Byte with %02x always gives two digits, e.g. -1 gives ff.
                    builder.append(String.format("%02x", hash[index]))
                    index++
                }
                name = builder.toString()
            }
            return Strings.concat("lottie_cache_", name, suffix)
        }
    }
}
