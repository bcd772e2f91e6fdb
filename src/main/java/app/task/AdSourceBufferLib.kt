/*
 * AdSourceBuffer pairs a mutable int index with an untyped payload and gives them a different
 * meaning in each method. The index serves as a status code, compress quality, sheet state,
 * counter, byte cursor or heap size, and the payload is cast to whatever type that method needs.
 * The constructors decide the pairing, so a caller must use the method that matches the payload it
 * built; any other method throws ClassCastException. The two varint readers and increment change
 * index, and the other methods only read it.
 */
package app.task

import ads.AdsLog
import ads.JsonUtils
import ads.JsonWritable
import android.graphics.Bitmap
import android.util.Base64OutputStream
import android.util.JsonWriter
import android.view.View
import binder.BinderProxy
import bytes.ByteArrayResource
import callback.MessageCallback
import chain.Link
import com.quatera.lib.AdSource
import com.code.app.view.download.CallbackAction
import com.google.android.gms.common.internal.G_2
import com.google.android.gms.internal.ads.B3_2
import com.google.android.gms.internal.ads.JB
import com.google.android.gms.internal.ads.Jw
import com.google.android.gms.internal.ads.M
import com.google.android.gms.internal.ads.O3_2
import com.google.android.gms.internal.ads.P5_2
import com.google.android.gms.internal.ads.Q5_2
import com.google.android.gms.internal.ads.R3_2
import com.google.android.gms.internal.ads.Rq
import com.google.android.gms.internal.ads.kb_2
import com.google.android.gms.internal.ads.po
import com.google.android.gms.internal.ads.q2_2
import com.google.android.gms.internal.ads.uj
import com.google.android.gms.internal.ads.xt
import com.google.android.gms.internal.play_billing.A1_2
import com.google.android.gms.internal.play_billing.c1_2
import com.google.android.gms.internal.play_billing.d_2
import com.google.android.gms.internal.play_billing.e_2
import com.google.android.gms.internal.play_billing.t_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.tasks.HttpDataSource
import extractor.ByteInput
import listener.PendingCallback
import logging.DebugLog
import options.TranscodeOptions
import parser.ScratchBuffer
import app.purchase.AdsEligibility
import resource.PooledResource
import app.services.AppServices
import tasks.Task
import tasks.TaskContinuation
import app.animation.shape.ShapeModifier
import util.CollectionUtils
import view.ViewAction
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern

/**
 * Nothing checks the payload type until a method casts it, so the constructor that was used
 * decides which methods work.
 */
class AdSourceBuffer(
    var index: Int,
    var payload: Any?,
) : JsonWritable, ViewAction, ShapeModifier, Jw, TaskContinuation {

    /**
     * Same fields with the argument order swapped; index and payload are stored unchanged.
     */
    constructor(payload: Any?, index: Int) : this(index, payload)

    /**
     * The chain becomes the payload and the code becomes the index before G_2.i receives the
     * chain.
     */
    constructor(chain: Link, code: Int) : this(code, chain) {
        G_2.i(chain)
    }

    /**
     * value is ignored and code alone chooses the fields: 6 and 10 give the 8-byte buffers that
     * the two varint readers need, and 8 gives JPEG at quality 100 for modify. Any unlisted code,
     * for example 3, leaves index 255 and payload null.
     */
    constructor(code: Int, value: Boolean) : this(0, null) {
        when (code) {
            6 -> payload = ScratchBuffer(8)
            8 -> {
                payload = Bitmap.CompressFormat.JPEG
                index = 100
            }
            10 -> payload = po(8)
            15 -> index = 0
            else -> {
                index = 255
                payload = null
            }
        }
    }

    constructor() : this(0, null)

    /**
     * Produces {"params":{"firstline":{"code":index}, ...entries of the payload map}}, so payload
     * must be a Map.
     */
    override fun writeJson(writer: JsonWriter) {
        val params = payload as Map<*, *>
        writer.name("params").beginObject()
        writer.name("firstline").beginObject()
        writer.name("code").value(index)
        writer.endObject()
        JsonUtils.writeMap(writer, params)
        writer.endObject()
    }

    /**
     * The i0 flag picks the path: only the first path stamps the current time and sends the index
     * along with the message.
     */
    override fun zzb(obj: Any?) {
        val rq = (payload as Rq)
        val msg = obj as String
        val key2 = index
        val info = rq.a

        if (info.i0) {
            val b2 = rq.d
            val analyticsContext = rq.b.b
            val now = System.currentTimeMillis()
            val b3 = B3_2(key2, now, analyticsContext, msg)
            val km = b2.a
            km.h(uj(11, km, b3, false))
        } else {
            val c2 = rq.c
            val ads = rq.e
            c2.a(msg, info.x0, ads, null)
        }
    }

    /**
     * The input is recycled before the bytes are wrapped, so a caller must not touch it after this
     * returns; with index 100 and JPEG the bitmap is compressed at full quality.
     */
    override fun modify(input: PooledResource, options: TranscodeOptions): PooledResource {
        val outputStream = ByteArrayOutputStream()
        val inputBitmap = input.get() as Bitmap
        val format = payload as Bitmap.CompressFormat
        inputBitmap.compress(format, index, outputStream)
        input.recycle()
        return ByteArrayResource(outputStream.toByteArray())
    }

    /**
     * Passes index to the sheet and reports true for every view.
     */
    override fun applyState(view: View): Boolean {
        val sheet = payload as BottomSheetBehavior<*>
        sheet.I(index)
        return true
    }

    /**
     * Neither index nor payload is used; the throwable is logged under one fixed tag.
     */
    override fun i(throwable: Throwable) {
        val config = AppServices.instance.adsConfig
        config.logException("BufferingUrlPinger.attributionReportingManager", throwable)
    }

    /**
     * A failed task returns false without reading the payload; only a successful one builds and
     * runs the data source tagged with index.
     */
    override fun dispatch(event: Task): Any {
        if (!event.isSuccess()) return false

        val id = index
        val hub = payload as O3_2
        val sink = event.getValue() as xt
        val bytes = (hub.b() as R3_2).d()
        val packer = HttpDataSource(sink, bytes)
        packer.code = id
        packer.execute()
        return true
    }

    /**
     * Synchronized so that concurrent increments are not lost; the varint readers write index
     * without this lock.
     */
    @Synchronized
    fun increment() {
        index++
    }

    // Reads a variable-length integer whose length is given by the leading zero bits of the first byte
    fun readVarint(input: ByteInput): Long {
        val out = payload as ScratchBuffer
        var txId = index

        // Example: header 0x40 shifts mask from 0x80 to 0x40, so need is 1; data starts at 0x40 &
        // ~0x40 = 0, and one more byte b makes it b. The index grows by 2.
        input.readFully(out.data, 0, 1, false)
        val header = out.data[0].toInt() and 0xFF
        // A zero header consumes one byte but leaves index unchanged.
        if (header == 0) return Long.MIN_VALUE

        var mask = 0x80
        var need = 0
        while (header and mask == 0) {
            mask = mask shr 1
            need++
        }
        var data = (header and mask.inv()).toLong()

        // need is at most 7, so bytes 1 to 7 plus the header fit the 8-byte buffer.
        input.readFully(out.data, 1, need, false)
        for (k in 0 until need) {
            data = data shl 8 or (out.data[1 + k].toInt() and 0xFF).toLong()
        }
        // index moves past the header and the need bytes that were read.
        index = (++txId) + need
        return data
    }

    /**
     * The payload must be an ArrayList, and index is the read position in it.
     */
    fun hasNext(): Boolean {
        return index < (payload as ArrayList<*>).size
    }

    /**
     * Any non-null payload of another type throws instead of returning.
     */
    fun hasCallback(): Boolean {
        return payload as PendingCallback? != null
    }

    // Same varint layout as readVarint, read through the ads reader
    fun readVarintFromBuffer(reader: M): Long {
        val store = payload as po
        var cursor = index

        reader.w(store.a, 0, 1, false)
        val lead = store.a[0].toInt() and 0xFF
        if (lead == 0) return Long.MIN_VALUE

        var mask = 0x80
        var follow = 0
        while (lead and mask == 0) {
            mask = mask shr 1
            follow++
        }
        var value = (lead and mask.inv()).toLong()
        reader.w(store.a, 1, follow, false)
        for (i in 0 until follow) {
            value = value shl 8 or (store.a[1 + i].toInt() and 0xFF).toLong()
        }
        index = (++cursor) + follow
        return value
    }

    /**
     * The index picks the call name; for example 3 gives ACKNOWLEDGE_PURCHASE, and 0, 1 or 7 fall
     * back to QUERY_PRODUCT_DETAILS_ASYNC. The same label string is returned on success and on
     * failure.
     */
    fun queryBillingOverride(out: A1_2): String {
        val c = payload as BillingConnection
        try {
            // A missing service is turned into an exception so that it reaches the same failure
            // path as a failed call.
            if (c.overrideService == null) throw NullPointerException()
            val svc = c.overrideService!!
            val pkg = c.context.packageName
            val tag = index
            // Name of the billing call the override is requested for
            val method = when (tag) {
                2 -> "LAUNCH_BILLING_FLOW"
                3 -> "ACKNOWLEDGE_PURCHASE"
                4 -> "CONSUME_ASYNC"
                5 -> "IS_FEATURE_SUPPORTED"
                6 -> "START_CONNECTION"
                else -> "QUERY_PRODUCT_DETAILS_ASYNC"
            }
            val sink = BillingOverrideCallback(out)
            val proxy: BinderProxy = svc as e_2
            val parcel = proxy.obtainData()
            parcel.writeString(pkg)
            parcel.writeString(method)
            d_2.a
            parcel.writeStrongBinder(sink)
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and has no reply
                // parcel; the parcel is recycled even if transact throws.
                proxy.remote.transact(1, parcel, null, 1)
            } finally {
                parcel.recycle()
            }
        } catch (ex: Exception) {
            // Every exception reports the failure and then answers out with 0.
            c.reportFailure(c1_2.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION,
                28, BillingResults.serviceCallError)
            t_2.i(
                "BillingClientTesting",
                "An error occurred while retrieving billing override.",
                ex
            )
            out.a(0)
        }
        return "billingOverrideService.getBillingOverride"
    }

    /**
     * Entries are lowercased and split on newlines, and each segment is turned into word codes. A
     * segment with fewer than six codes is hashed whole, and longer ones are hashed for every
     * six-word window. index is the PriorityQueue initial capacity, so it must be at least 1.
     */
    fun computeHash(input: ArrayList<String>): String {
        val builder = StringBuilder()
        var position = 0
        val cap = input.size
        while (position < cap) {
            builder.append(input[position].lowercase(Locale.US)).append('\n')
            position += 1
        }
        // Split like String.split, dropping trailing empty segments
        val segments = Pattern.compile("\n").split(builder.toString())
        // For example, the input [""] joins to "\n", which splits into zero segments.
        if (segments.size == 0) return ""

        val sink = ByteArrayOutputStream(4096)
        val b64 = Base64OutputStream(sink, 10)
        val saved = index
        val heap = PriorityQueue<Q5_2>(saved, q2_2(3))
        for (i in segments.indices) {
            val codes = JB.t(segments[i], false)
            if (codes.size == 0) continue
            if (codes.size < 6) {
                val rolled = kb_2.C(codes, codes.size)
                kb_2.w(saved, rolled, kb_2.m(codes, 0, codes.size), codes.size, heap)
                continue
            }
            // Rolling hash over each run of six consecutive words
            var rolled = kb_2.C(codes, 6)
            kb_2.w(saved, rolled, kb_2.m(codes, 0, 6), 6, heap)
            // Loop example: 8 codes give windows starting at 1 and 2, plus window 0 above, which
            // makes three.
            for (i0 in 1.until(codes.size - 5)) {
                val prevOne = JB.b(codes[i0 - 1])
                val nextOne = JB.b(codes[i0 + 5])
                val shingle = kb_2.m(codes, i0, 6)
                val w = kb_2.b(5, 16785407L)
                // Adding the modulus before subtracting the old word keeps the value non-negative
                // before the final modulo.
                val shifted = (rolled + 1073807359L - (prevOne + 2147483647L) % 1073807359L * w % 1073807359L) % 1073807359L *
                    16785407L % 1073807359L
                rolled = ((nextOne + 2147483647L) % 1073807359L + shifted) % 1073807359L
                kb_2.w(saved, rolled, shingle, codes.size, heap)
            }
        }
        // The PriorityQueue iterator walks its internal array, not comparator order.
        for (q5 in heap) {
            try {
                // The first write error stops all remaining entries.
                b64.write((payload as P5_2).q1(q5.b))
            } catch (err: IOException) {
                AdsLog.error("Error while writing hash to byteStream", err)
                break
            }
        }
        // Closing the Base64 stream flushes its final bytes, so it must come before sink is read.
        try { b64.close() } catch (err: IOException) {
            AdsLog.error("HashManager: Unable to convert to Base64.", err)
        }
        // ByteArrayOutputStream.close has no effect, so the empty result below comes only from the
        // catch.
        try { sink.close(); return sink.toString() } catch (err: IOException) {
            AdsLog.error("HashManager: Unable to convert to Base64.", err)
        }
        return ""
    }
}
