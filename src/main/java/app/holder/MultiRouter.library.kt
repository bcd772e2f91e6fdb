/*
 * Packs several unrelated roles into one class whose four untyped slots, primary, secondary,
 * tertiary and extra, are filled by whichever constructor built the object, and whose methods cast
 * those slots to the types their role expects. The roles are a reference cache with a background
 * executor, a keyed view-model store, a subtitle decoder that first parses IDX palette and size
 * text and then turns sample bytes into bitmap cues, an AES parameter builder whose setters must
 * all run before buildParameters, ad load success and failure reporting, a viewport filter over
 * track formats, and dispatch of a JavaScript call. A method only works on an object made by the
 * matching constructor; otherwise its casts fail or it reads another role's data. The kind field
 * is what i and zzb use to choose between the kind 8 branch and the rest.
 */
package app.holder

import K1.A_2
import K1.t_2

import L4.B0_2

import O4.G_2
import O4.L_2

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray

import androidx.core.view.M
import androidx.lifecycle.Z_2
import androidx.lifecycle.c0_2
import androidx.lifecycle.f0_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.i0_2
import androidx.work.impl.WorkDatabase_Impl

import app.tasks.DispatchRunnable
import app.download.PinMediaLoader
import app.scrape.ContentScraper

import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import com.google.android.gms.internal.ads.Ai
import com.google.android.gms.internal.ads.Ar
import com.google.android.gms.internal.ads.C7_2
import com.google.android.gms.internal.ads.Er
import com.google.android.gms.internal.ads.Ex
import com.google.android.gms.internal.ads.Fx
import com.google.android.gms.internal.ads.Go
import com.google.android.gms.internal.ads.Gp
import com.google.android.gms.internal.ads.Gt
import com.google.android.gms.internal.ads.J1_2
import com.google.android.gms.internal.ads.Jw
import com.google.android.gms.internal.ads.Kg
import com.google.android.gms.internal.ads.N1_2
import com.google.android.gms.internal.ads.Nq
import com.google.android.gms.internal.ads.O1_2
import com.google.android.gms.internal.ads.O9_2
import com.google.android.gms.internal.ads.TG
import com.google.android.gms.internal.ads.Vg
import com.google.android.gms.internal.ads.WG
import com.google.android.gms.internal.ads.Wh
import com.google.android.gms.internal.ads.Wu
import com.google.android.gms.internal.ads.X7_2
import com.google.android.gms.internal.ads.YG
import com.google.android.gms.internal.ads.ct
import com.google.android.gms.internal.ads.da
import com.google.android.gms.internal.ads.dh
import com.google.android.gms.internal.ads.dq
import com.google.android.gms.internal.ads.dv
import com.google.android.gms.internal.ads.es
import com.google.android.gms.internal.ads.fH
import com.google.android.gms.internal.ads.ja_2
import com.google.android.gms.internal.ads.kb_2
import com.google.android.gms.internal.ads.la_2
import com.google.android.gms.internal.ads.m2_2
import com.google.android.gms.internal.ads.nu
import com.google.android.gms.internal.ads.oa_2
import com.google.android.gms.internal.ads.pf
import com.google.android.gms.internal.ads.po
import com.google.android.gms.internal.ads.qf
import com.google.android.gms.internal.ads.r9_2
import com.google.android.gms.internal.ads.ra_2
import com.google.android.gms.internal.ads.rg
import com.google.android.gms.internal.ads.tv
import com.google.android.gms.internal.ads.wd
import com.google.android.gms.internal.ads.y7_2
import com.google.android.gms.internal.ads.yd
import com.google.android.gms.internal.ads.yh
import com.google.android.gms.internal.measurement.k1_2

import app.holder.b_2
import app.holder.h_2

import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.Inflater

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements several callback interfaces at once; which override is meaningful depends on the
 * constructor used, and only i and zzb branch on kind.
 */
class MultiRouter : na.d_2<Any?, Any?>, N1_2, yd, Jw, WG {
    /**
     * Set once by every constructor; i and zzb compare it with 8 to split the ad loader path from
     * the builder-only path.
     */
    @JvmField
    val kind: Int

    /**
     * Role-dependent slot: the reference map, the second clock handle, the view-model factory, the
     * IV size, the inflate target or the event builder, depending on which constructor or setter
     * filled it.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Role-dependent slot: the reference queue, the lookup root, default extras, the tag size, the
     * parsed palette state or the per-group support array read by p.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Role-dependent slot: the executor, the view-model store, the key size, the sample input, the
     * database or the builder used by i and zzb.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Role-dependent slot: the typeface, the lock for getViewModel, the Inflater created by d, the
     * Ex passed to Fx, or the loader or service that receives reports.
     */
    @JvmField
    var extra: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kinds 2 and 10 get dedicated slot setups; every other value passed here starts the
        // reference-cache setup in the else branch.
        when (kind) {
            2 -> {
                this.primary = u.e_2(0)
                this.secondary = SparseArray<Any>()
                this.tertiary = u.g_2()
                this.extra = u.e_2(0)
            }

            10 -> {
                this.primary = null
                this.secondary = null
                this.tertiary = null
                // Only extra is preset; the three sizes stay null, so buildParameters rejects the
                // object until setKeySize, setIvSize and setDefaultTagSize have all run.
                this.extra = Ex.e
            }

            else -> {
                // The DispatchRunnable receives this object and is submitted only after the map
                // and queue slots are assigned, so it never sees them unset.
                val executor: Executor = Executors.newSingleThreadExecutor(K1.a_2(0))
                this.secondary = HashMap<I1.g_2, K1.b_2>()
                this.tertiary = ReferenceQueue<Any>()
                this.primary = executor
                executor.execute(DispatchRunnable(this, 7))
            }
        }
    }

    constructor(typeface: Typeface, metadataList: f0.b_2) {
        this.kind = 12
        this.extra = typeface
        this.primary = metadataList
        // tertiary holds the root that root.a fills with every entry in the loop below.
        this.tertiary = e0.p_2(1024)
        // Reads a vector count: a nonzero field offset plus c points at a relative int, and the
        // int at that jump target is the count; offset 0 means the field is absent and the count
        // is 0.
        val listOffset: Int = metadataList.a(6)
        val listSize: Int
        if (listOffset != 0) {
            val vectorStart = listOffset + metadataList.c
            val vectorPos = (metadataList.F as ByteBuffer).getInt(vectorStart) + vectorStart
            listSize = (metadataList.F as ByteBuffer).getInt(vectorPos)
        } else {
            listSize = 0
        }
        // Two chars per entry because Character.toChars writes one char for a code point in the
        // Basic Multilingual Plane and two for a supplementary one.
        this.secondary = CharArray(listSize * 2)
        // Reads the same field as listSize, so count equals listSize and every index*2 write stays
        // inside the array.
        val countOffset: Int = metadataList.a(6)
        val count: Int
        if (countOffset != 0) {
            val vectorStart = countOffset + metadataList.c
            val vectorPos = (metadataList.F as ByteBuffer).getInt(vectorStart) + vectorStart
            count = (metadataList.F as ByteBuffer).getInt(vectorPos)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = e0.s_2(this, index)
            val idItem: M = metadata.b()
            val idOffset: Int = idItem.a(4)
            // An absent id field stores code point 0; entry 3, for example, writes starting at
            // char 6.
            Character.toChars(
                if (idOffset != 0)
                    (idItem.F as ByteBuffer).getInt(idOffset + idItem.c)
                else
                    0,
                secondary as CharArray,
                index * 2
            )
            val lengthItem: M = metadata.b()
            val lengthOffset: Int = lengthItem.a(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val vectorStart = lengthOffset + lengthItem.c
                val vectorPos = (lengthItem.F as ByteBuffer).getInt(vectorStart) + vectorStart
                codepointsLength = (lengthItem.F as ByteBuffer).getInt(vectorPos)
            } else {
                codepointsLength = 0
            }
            // Each entry must declare at least one code point; k1_2.c gets the message and the
            // result of that check.
            k1_2.c("invalid metadata codepoint length", codepointsLength > 0)
            val root = tertiary as e0.p_2
            val endItem: M = metadata.b()
            val endOffset: Int = endItem.a(16)
            val endLength: Int
            if (endOffset != 0) {
                val vectorStart = endOffset + endItem.c
                val vectorPos = (endItem.F as ByteBuffer).getInt(vectorStart) + vectorStart
                endLength = (endItem.F as ByteBuffer).getInt(vectorPos)
            } else {
                endLength = 0
            }
            // Inserts the entry over the range 0 to length-1, the last valid index of its code
            // point list; a length of 2 gives 0..1.
            root.a(metadata, 0, endLength - 1)
        }
    }

    constructor(looper: Looper?, secondLooper: Looper?, clock: Go, listener: nu?) {
        this.kind = 6
        // Both loopers go through the same clock.a call with a null second argument; tertiary
        // starts as the Int 0.
        this.primary = clock.a(looper, null)
        this.secondary = clock.a(secondLooper, null)
        this.tertiary = 0
        this.extra = listener
    }

    constructor(store: i0_2, factory: h0_2, defaultExtras: n0.b_2) {
        this.kind = 13
        this.primary = store
        this.secondary = factory
        this.tertiary = defaultExtras
        // extra serves as the lock that getViewModel holds for every lookup and creation.
        this.extra = io.reactivex.rxjava3.internal.operators.observable.h_2(25)
    }

    constructor(database: WorkDatabase_Impl?) {
        this.kind = 0
        this.primary = database
        // All three helpers share the same database and differ only by class and integer argument.
        this.secondary = b_2(database, 4)
        this.tertiary = h_2(database, 2)
        this.extra = h_2(database, 3)
    }

    // Same values as above, but the first one goes to the extra slot.
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int, shifted: Boolean) {
        // kind is stored exactly as passed, so i and zzb pick their branch from the caller's
        // value.
        this.kind = kind
        this.primary = second
        this.secondary = third
        this.tertiary = fourth
        this.extra = first
    }

    constructor(initializationData: List<*>) {
        this.kind = 4
        // primary and secondary are reused by d as the sample input and the inflate target, and
        // tertiary carries the parsed palette and size into every d call.
        this.primary = po()
        this.secondary = po()
        val palette = m2_2()
        this.tertiary = palette
        // Only the first list element is read; its bytes are decoded as UTF-8 and trimmed of
        // spaces and control characters before splitting on LF or CRLF.
        val idx = String(initializationData[0] as ByteArray, StandardCharsets.UTF_8).trim { it <= ' ' }
        Gp.a
        for (line in idx.split(Regex("\\r?\\n"))) {
            // "palette: 000000, ff0000" yields two colors, 0x000000 and 0xFF0000; the array length
            // always equals the number of comma-separated items.
            if (line.startsWith("palette: ")) {
                val values = line.substring(9).split(",")
                palette.d = IntArray(values.size)
                for (index in values.indices) {
                    val colors = palette.d
                    val value = values[index].trim { it <= ' ' }
                    var color = 0
                    try {
                        color = Integer.parseInt(value, 16)
                    } catch (e: RuntimeException) {
                        // Unparseable entries stay 0.
                    }
                    colors[index] = color
                }
            } else if (line.startsWith("size: ")) {
                // "size: 720x480" sets e to 720 and f to 480; any other number of parts is
                // ignored, and b turns true only when both numbers parse.
                val dimensions = line.substring(6).trim { it <= ' ' }.split("x")
                if (dimensions.size == 2) {
                    try {
                        palette.e = Integer.parseInt(dimensions[0])
                        palette.f = Integer.parseInt(dimensions[1])
                        palette.b = true
                    } catch (e: RuntimeException) {
                        kb_2.K("VobsubParser", "Parsing IDX failed", e)
                    }
                }
            }
        }
    }

    /**
     * Registers the new reference with the queue in tertiary; when a key repeats, the displaced
     * reference has its c slot nulled and is cleared.
     */
    @Synchronized
    fun putEntry(key: I1.g_2, resource: t_2) {
        val reference = K1.b_2(key, resource, tertiary as ReferenceQueue<Any>)
        val previous: K1.b_2? = (secondary as HashMap<I1.g_2, K1.b_2>).put(key, reference)
        if (previous != null) {
            previous.c = null
            previous.clear()
        }
    }

    fun removeEntry(reference: K1.b_2) {
        // The map removal and the checks on b and c run under the lock, and the method returns
        // early when b is false or c is null; the call to extra.e happens after the lock is
        // released.
        val resource: A_2 = synchronized(this) {
            (secondary as HashMap<Any?, Any?>).remove(reference.a)
            if (!reference.b) {
                return
            }
            reference.c
        } ?: return
        // The resource is wrapped again with the flags true and false and the original key before
        // being handed to extra.e.
        val engineResource = t_2(resource, true, false, reference.a, extra as K1.l_2)
        (extra as K1.l_2).e(reference.a, engineResource)
    }

    fun getViewModel(modelClass: kotlin.jvm.internal.e_2, key: String): f0_2 {
        // Lookup and creation both run while holding the extra lock, so two callers asking for the
        // same key cannot both create an instance.
        return synchronized(extra as io.reactivex.rxjava3.internal.operators.observable.h_2) {
            val store = primary as i0_2
            val existing = store.a[key] as f0_2?
            if (modelClass.d(existing)) {
                val factory = secondary as h0_2
                // Only a c0_2 factory with a non-null F gets Z_2.a called, and then its G must be
                // non-null or the !! throws.
                if (factory is c0_2) {
                    val viewModel = existing!!
                    val lifecycle = factory.F
                    if (lifecycle != null) {
                        val registry = factory.G!!
                        Z_2.a(viewModel, registry, lifecycle)
                    }
                }
                existing as f0_2
            } else {
                // A copy of the default extras, with the key added under Z_2.e, is what the
                // factory receives.
                val extras = n0.c_2(tertiary as n0.b_2)
                extras.a.put(Z_2.e, key)
                val factory = secondary as h0_2
                // Tries d, then h, then a; each later call runs only if the earlier one throws
                // AbstractMethodError, and other exceptions propagate.
                val created: f0_2 = try {
                    factory.d(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.h(eb.d_2.h(modelClass), extras)
                    } catch (e2: AbstractMethodError) {
                        factory.a(eb.d_2.h(modelClass))
                    }
                }
                val target = primary as i0_2
                // A value displaced under the same key has clear$lifecycle_viewmodel_release
                // invoked after the new one is stored.
                val previous = target.a.put(key, created) as f0_2?
                previous?.`clear$lifecycle_viewmodel_release`()
                created
            }
        }
    }

    /**
     * Decodes one sample into at most one bitmap cue using the palette and size parsed by the list
     * constructor; each call that completes emits one result to output, with an empty cue list
     * when any check fails.
     */
    override fun d(offset: Int, length: Int, output: O1_2, data: ByteArray) {
        val buffer = primary as po
        buffer.h(offset + length, data)
        buffer.j(offset)
        // The Inflater is created on first use and kept in extra for later calls.
        if ((extra as Inflater?) == null) {
            extra = Inflater()
        }
        val inflated = secondary as po
        // When Gp.f returns true, the inflated content in secondary is loaded back into primary
        // and decoding continues on it.
        if (Gp.f(buffer, inflated, extra as Inflater)) {
            val inflatedData = inflated.a
            buffer.h(inflated.c, inflatedData)
        }
        val palette = tertiary as m2_2
        // Per-sample state is reset so bounds and offsets from a previous sample never carry over;
        // the colors in palette.a are not reset.
        palette.c = false
        var cue: dh? = null
        palette.g = null
        palette.h = -1
        palette.i = -1
        val bytesLeft = buffer.s()
        // At least two bytes are needed, and the first value D returns must equal the count s()
        // reported before it; otherwise no cue is produced.
        if (bytesLeft >= 2) {
            if (buffer.D() == bytesLeft) {
                val colors = palette.a
                val paletteColors = palette.d
                // Commands are read only when the IDX data supplied both a palette and a valid
                // size.
                if (paletteColors != null && palette.b) {
                    buffer.k(buffer.D() - 2)
                    val end = buffer.D()
                    // Control sequence commands; unknown or truncated ones end the loop.
                    loop@ while (buffer.b < end && buffer.s() > 0) {
                        when (buffer.z()) {
                            0, 1, 2 -> continue@loop
                            // Command 3 reads four nibbles as palette indexes, the highest nibble
                            // going to colors[3]; an index past the palette falls back to entry 0.
                            // With first = 0x21, colors[3] = palette[2] and colors[2] =
                            // palette[1].
                            3 -> if (buffer.s() >= 2) {
                                val first = buffer.z()
                                val second = buffer.z()
                                var colorIndex = first shr 4
                                if (colorIndex >= paletteColors.size) {
                                    colorIndex = 0
                                }
                                colors[3] = paletteColors[colorIndex]
                                colorIndex = first and 0xf
                                if (colorIndex >= paletteColors.size) {
                                    colorIndex = 0
                                }
                                colors[2] = paletteColors[colorIndex]
                                colorIndex = second shr 4
                                if (colorIndex >= paletteColors.size) {
                                    colorIndex = 0
                                }
                                colors[1] = paletteColors[colorIndex]
                                colorIndex = second and 0xf
                                if (colorIndex >= paletteColors.size) {
                                    colorIndex = 0
                                }
                                colors[0] = paletteColors[colorIndex]
                                palette.c = true
                                continue@loop
                            }

                            // Command 4 is honored only after command 3 set palette.c in this
                            // sample, and passes each nibble to m2_2.a together with the current
                            // color.
                            4 -> if (buffer.s() >= 2 && palette.c) {
                                val first = buffer.z()
                                val second = buffer.z()
                                colors[3] = m2_2.a(colors[3], first shr 4)
                                colors[2] = m2_2.a(colors[2], first and 0xf)
                                colors[1] = m2_2.a(colors[1], second shr 4)
                                colors[0] = m2_2.a(colors[0], second and 0xf)
                                continue@loop
                            }

                            // Command 5 packs four 12-bit values into six bytes, with right and
                            // bottom made exclusive by +1. Bytes 0x01, 0x23, 0x45 give left 0x012
                            // = 18 and right 0x345 + 1 = 838.
                            5 -> if (buffer.s() >= 6) {
                                val b0 = buffer.z()
                                val b1 = buffer.z()
                                val b2 = buffer.z()
                                val b3 = buffer.z()
                                val b4 = buffer.z()
                                val b5 = buffer.z()
                                palette.g = Rect(
                                    (b0 shl 4) or (b1 shr 4),
                                    (b3 shl 4) or (b4 shr 4),
                                    (((b1 and 0xf) shl 8) or b2) + 1,
                                    (((b4 and 0xf) shl 8) or b5) + 1
                                )
                                continue@loop
                            }

                            // Command 6 stores the two offsets used below for the two passes of
                            // palette.b.
                            6 -> if (buffer.s() >= 4) {
                                palette.h = buffer.D()
                                palette.i = buffer.D()
                                continue@loop
                            }
                        }
                        // Reached on any other command byte, or when too few bytes remain for the
                        // command's arguments.
                        break
                    }
                }
                if (palette.d != null && palette.b && palette.c) {
                    val bounds = palette.g
                    // A cue needs bounds of at least 2 by 2 and both offsets from command 6.
                    if (bounds != null && palette.h != -1 && palette.i != -1 && bounds.width() >= 2 && bounds.height() >= 2) {
                        val width = bounds.width()
                        val pixels = IntArray(bounds.height() * width)
                        val bitReader = C4.B_2(4)
                        // palette.b fills the same pixel array twice, first from offset h with
                        // true, then from offset i with false.
                        buffer.j(palette.h)
                        bitReader.K(buffer)
                        palette.b(bitReader, true, bounds, pixels)
                        buffer.j(palette.i)
                        bitReader.K(buffer)
                        palette.b(bitReader, false, bounds, pixels)
                        val bitmap = Bitmap.createBitmap(pixels, bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
                        // Position and size become fractions of the IDX size: left 18 with e = 720
                        // gives 0.025.
                        val left = bounds.left.toFloat() / palette.e
                        val top = bounds.top.toFloat() / palette.f
                        val widthFraction = bounds.width().toFloat() / palette.e
                        val heightFraction = bounds.height().toFloat() / palette.f
                        cue = dh(
                            null, null, null, bitmap, top, 0, 0, left, 0, Int.MIN_VALUE, -3.4028235E38f, widthFraction,
                            heightFraction, Int.MIN_VALUE, 0.0f
                        )
                    } else {
                        cue = null
                    }
                } else {
                    cue = null
                }
            }
        } else {
            cue = null
        }
        // No cue yields tv.G; a single cue is wrapped by dv.o.
        val cues: tv = if (cue != null) {
            dv.o(cue)
        } else {
            dv.e
            tv.G
        }
        output.zza(J1_2(cues, -9223372036854775807L, 5000000L))
    }

    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            val message: String =
                String.format(
                    "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                    java.lang.Integer.valueOf(ivSize)
                )
            throw GeneralSecurityException(message)
        }
        secondary = ivSize
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        if (keySize != 16 && keySize != 24 && keySize != 32) {
            val message: String =
                String.format(
                    "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                    java.lang.Integer.valueOf(keySize)
                )
            throw InvalidAlgorithmParameterException(message)
        }
        primary = keySize
    }

    /**
     * Always stores 16 in tertiary, which buildParameters only checks for presence.
     */
    fun setDefaultTagSize() {
        tertiary = 16
    }

    @Throws(GeneralSecurityException::class)
    fun buildParameters(): Fx {
        val keySize = primary as Int?
        if (keySize == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if ((secondary as Int?) == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if ((tertiary as Int?) == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return Fx(
            keySize,
            secondary as Int,
            extra as Ex
        )
    }

    /**
     * Failure callback: for kind 8 it records the error on the loader and reports it, and for
     * other kinds it only reports the builder, if there is one.
     */
    override fun i(throwable: Throwable?) {
        when (kind) {
            8 -> {
                val flag: y7_2 = C7_2.X5
                // Logging happens only when the value read for flag X5 through L4.s_2.d.c.a is
                // true.
                if (L4.s_2.d.c.a(flag) as Boolean) {
                    G_2.n("Banner ad failed to load", throwable)
                }
                val loader = extra as dq
                // Everything below runs under the loader's lock, so storing the error, notifying
                // listeners and reporting cannot interleave with zzb on the same loader.
                synchronized(loader) {
                    val component = tertiary as pf
                    // The error comes from Ai.l using the throwable and the l field of
                    // component.J's value; it is stored in loader.n before component.D hears of
                    // it.
                    val error: B0_2 = Ai.l(throwable, (component.J.zzb() as Vg).l)
                    loader.n = error
                    (component.D.zzb() as yh).G(error)
                    qf.n(error.c, "BannerAdLoader.onFailure", throwable)
                    // When loader.m is set, loader.e runs and q1 gets counter.c, read while
                    // holding the counter's own lock.
                    if (loader.m) {
                        loader.e()
                        val listener = loader.h
                        val counter = loader.j
                        val count = synchronized(counter) {
                            counter.c
                        }
                        listener.q1(count)
                    }
                    // A tracker is used only when X7_2.c.n() is true and primary is non-null;
                    // otherwise the built event goes to loader.i. Both paths mark the builder with
                    // false.
                    val tracker: Er? = if (X7_2.c.n() as Boolean) primary as Er? else null
                    if (tracker != null) {
                        tracker.c(error)
                        val builder = secondary as Ar
                        builder.h(throwable)
                        builder.i(false)
                        tracker.a(builder)
                        tracker.h()
                    } else {
                        val reporter = loader.i
                        val builder = secondary as Ar
                        builder.f(error)
                        builder.h(throwable)
                        builder.i(false)
                        reporter.b(builder.e())
                    }
                }
            }

            else -> {
                // A null builder means nothing is reported.
                val builder = primary as Ar?
                if (builder != null) {
                    builder.i(false)
                    val tracker = secondary as Er?
                    if (tracker == null) {
                        (extra as es).f.b(builder.e())
                    } else {
                        tracker.a(builder)
                        tracker.h()
                    }
                }
            }
        }
    }

    /**
     * Builds one YG per format in the group, flagging whether each fits the pixel limit derived
     * from the viewport.
     */
    override fun p(groupIndex: Int, group: O9_2, supports: IntArray): tv {
        val parameters = primary as TG
        val groupSupport = (tertiary as IntArray)[groupIndex]
        // A viewport point in extra overrides the width and height taken from parameters.
        val viewport: Point? = extra as Point?
        val maxWidth: Int = if (viewport != null) viewport.x else parameters.e
        val maxHeight: Int = if (viewport != null) viewport.y else parameters.f
        val orientationMayChange: Boolean = parameters.h
        var maxPixels: Int
        // Int.MAX_VALUE in either dimension means no limit, and every format is then flagged as
        // within the viewport.
        if (maxWidth != Int.MAX_VALUE && maxHeight != Int.MAX_VALUE) {
            // Smallest pixel count among formats that still fill the viewport.
            maxPixels = Int.MAX_VALUE
            for (index in 0 until group.a) {
                val format: fH = group.d[index]
                val width = format.t
                if (width > 0) {
                    val height = format.u
                    if (height > 0) {
                        val viewportWidth: Int
                        val viewportHeight: Int
                        // When parameters.h is set and the format's orientation differs from the
                        // viewport's, the viewport sides are swapped before fitting.
                        if (orientationMayChange && (if (width <= height) 0 else 1) != (if (maxWidth <= maxHeight) 0 else 1)) {
                            viewportWidth = maxHeight
                            viewportHeight = maxWidth
                        } else {
                            viewportHeight = maxHeight
                            viewportWidth = maxWidth
                        }
                        val scaledByHeight = width * viewportHeight
                        val scaledByWidth = height * viewportWidth
                        val fitted: Point
                        // The format is scaled to fit inside the viewport keeping its aspect
                        // ratio, rounding the other side up. A 1920x1080 viewport and a 1280x720
                        // format give 1382400 on both sides, so fitted is 1920x1080.
                        if (scaledByHeight >= scaledByWidth) {
                            Gp.a
                            fitted = Point(viewportWidth, (scaledByWidth + width - 1) / width)
                        } else {
                            Gp.a
                            fitted = Point((scaledByHeight + height - 1) / height, viewportHeight)
                        }
                        val pixels = width * height
                        // A format counts only if each side reaches 98% of the fitted size,
                        // truncated: 1280x720 fails against 1881x1058, while 1920x1080 passes and
                        // sets maxPixels to 2073600.
                        if (width >= (fitted.x * 0.98f).toInt() && height >= (fitted.y * 0.98f).toInt() && pixels < maxPixels) {
                            maxPixels = pixels
                        }
                    }
                }
            }
        } else {
            maxPixels = Int.MAX_VALUE
        }
        dv.e
        ct.g(4, "initialCapacity")
        var elements = arrayOfNulls<Any>(4)
        var index = 0
        var count = 0
        while (index < group.a) {
            val format: fH = group.d[index]
            val width = format.t
            val pixelCount: Int = if (width != -1) {
                val height = format.u
                if (height != -1) width * height else -1
            } else {
                -1
            }
            // Formats with an unknown side (-1) are flagged only when there is no limit; with a
            // limit of 2073600, a 2560x1440 format is flagged false.
            val withinViewport = maxPixels == Int.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixels
            val language = secondary as String?
            val support = supports[index]
            val track = YG(groupIndex, group, index, parameters, support, language, withinViewport)
            val length = elements.size
            val newCount = count + 1
            // Wu.i picks the capacity for count+1 elements, and the array is copied only when that
            // exceeds its current size.
            val newCapacity = Wu.i(length, newCount)
            if (newCapacity > length) {
                elements = Arrays.copyOf(elements, newCapacity)
            }
            elements[count] = track
            index++
            count = newCount
        }
        // dv.l receives the array together with the number of slots actually filled.
        return dv.l(count, elements)
    }

    /**
     * Receives the engine once it is available, sends the call to it as JSON and routes any
     * failure into the result future.
     */
    override fun zza(result: Any?) {
        val engine: da? = result as la_2?
        G_2.m("callJs > getEngine: Promise fulfilled")
        val args: Any? = secondary
        val resultFuture: wd = tertiary as wd
        val call = extra as K4.c_2
        val engineReference = primary as ja_2
        try {
            val client: L_2 = K4.m_2.C.c
            // The random id is registered in r9_2.o with the call, the engine reference and the
            // future, then sent as the id field, so both sides carry the same key.
            val id = UUID.randomUUID().toString()
            r9_2.o.a(id, ra_2(call, engineReference, resultFuture))
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put(
                "args",
                (call.c as oa_2).zzb_3(args)
            )
            // A null engine makes !! throw NullPointerException, which the catch below handles
            // like any other failure.
            engine!!.i(
                call.e as String?,
                jsonObject
            )
        } catch (e: Exception) {
            // The future receives the exception before logging, and engineReference.w runs even if
            // either of those throws.
            try {
                resultFuture.c(e)
                P4.i_2.g("Unable to invokeJavascript", e)
            } finally {
                engineReference.w()
            }
        }
    }

    /**
     * Success callback mirroring i: kind 8 reports the loaded result through the loader, while
     * other kinds report the status and may forward an ad value to the listener.
     */
    override fun zzb(result: Any?) {
        when (kind) {
            8 -> {
                val loader = extra as dq
                val loaded: Kg = result as rg
                synchronized(loader) {
                    // Runs under the loader's lock; loader.c is called only when loader.m is set.
                    if (loader.m) {
                        loader.c()
                    }
                    // Same tracker choice as in i, but here the builder is marked true and fed
                    // loaded.a.b and loaded.f.c.
                    val tracker: Er? = if (X7_2.c.n() as Boolean) primary as Er? else null
                    if (tracker != null) {
                        tracker.g(loaded.a.b)
                        tracker.e(loaded.f.c)
                        val builder = secondary as Ar
                        builder.i(true)
                        tracker.a(builder)
                        tracker.h()
                    } else {
                        val reporter = loader.i
                        val builder = secondary as Ar
                        builder.d(loaded.a.b)
                        builder.v(loaded.f.c)
                        builder.i(true)
                        reporter.b(builder.e())
                    }
                }
            }

            else -> {
                val service = extra as es
                val builder = primary as Ar?
                val status = result as P4.k_2?
                if (builder != null) {
                    // The builder is marked true only for P4.k_2.SUCCESS; a null status counts as
                    // false.
                    builder.i(status == P4.k_2.SUCCESS)
                    val tracker = secondary as Er?
                    if (tracker == null) {
                        service.f.b(builder.e())
                    } else {
                        tracker.a(builder)
                        tracker.h()
                    }
                }
                val listener = tertiary as Wh?
                if (listener != null) {
                    val json = service.d.e
                    // Nothing is forwarded when service.d.e is null or empty.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            val jsonObject = JSONObject(json)
                            val type = jsonObject.optString("type")
                            val precision = jsonObject.optString("precision")
                            val currency = jsonObject.optString("currency")
                            var value = jsonObject.optLong("value", 0L)
                            // Unknown types map to 0, and ONE_PIXEL divides the value by 1000 with
                            // integer truncation, so 5500 becomes 5.
                            val valueType: Int = when (type) {
                                "CPM" -> 1
                                "CPC" -> 2
                                "ONE_PIXEL" -> {
                                    value /= 1000L
                                    3
                                }

                                else -> 0
                            }
                            // Unknown or missing precision maps to 0.
                            val precisionType: Int = when (precision) {
                                "ESTIMATED" -> 1
                                "PUBLISHER_PROVIDED" -> 2
                                "PRECISE" -> 3
                                else -> 0
                            }
                            val adValue = L4.k1_2(valueType, precisionType, value, currency)
                            // The value reaches listener.n1 only when y6.b_2.z(...) is not 1 and
                            // listener.E.B0 is true.
                            if (y6.b_2.z(listener.G.a.e as Nq) != 1 && listener.E.B0) {
                                listener.n1(Gt(adValue, 14))
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON is logged and the value dropped; the builder report
                            // above has already been sent.
                            K4.m_2.C.h.h("UrlPinger.pingUrl", e)
                        }
                    }
                }
            }
        }
    }
}
