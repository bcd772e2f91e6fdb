// Library internals that R8 merged into app.util2.Helpers (OkHttp PublicSuffix/ALPN/hop-by-hop, Material
// CalendarItemStyle, emoji2 delete-surrounding, GMA ApiLevelUtil, Crashlytics MiddleOutStrategy, Glide
// AssetFileDescriptor). Nothing of the app calls them; kept out of the build (/work/tools/out.txt).
package app.util2

import C2.PlaybackConstants

import F.B_2

import R1.G_2

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Selection
import android.webkit.CookieManager

import androidx.fragment.app.J_2

import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.gms.internal.ads.q7
import com.google.android.gms.internal.measurement.k1_2

import e0.t_2

import java.io.EOFException
import java.io.IOException
import java.util.Objects

import kotlin.math.max
import kotlin.math.min

import okhttp3.Protocol
import okhttp3.Response

/**
 * variant is set at construction and fromStyleResource builds one with 21. Most interface
 * overrides below give fixed answers or throw; only e, k and l do real work.
 */
open class Helpers(@JvmField val variant: Int) : M6.a_2, G_2, S4.b_2, T6.a_2, X1.e_2, za.h_2, c3.a_2, t1.b_2 {
    companion object {

        // Binary search for the labels in a sorted list of newline-separated entries.
        @JvmStatic
        fun selectString(
            xml: ByteArray, elf: Array<ByteArray>, idx: Int,
        ): String? {
            // Binary-searches a byte buffer of sorted, newline-separated entries for the one equal
            // to the labels elf[idx..] joined with '.'. It returns that entry as UTF-8, or null.
            // The window [xmlOffset, xmlLength) shrinks around each probed line. Example: labels
            // ["co","uk"] with idx 0 match the entry "co.uk".
            var xmlOffset = 0
            var xmlLength = xml.size
            while (xmlOffset < xmlLength) {
                // Probe the midpoint, then step back to the newline before it (or to -1 at the
                // buffer start) so the comparison begins on a whole line. The end scan below
                // relies on every entry being followed by '\n'.
                var currXmlOffset = (xmlOffset + xmlLength) / 2
                // Find start of the line
                while (currXmlOffset > -1 && xml[currXmlOffset] != '\n'.code.toByte()) {
                    currXmlOffset--
                }
                val xmlStrStart = currXmlOffset + 1
                // Find end
                var i = 1
                while (xml[xmlStrStart + i] != '\n'.code.toByte()) {
                    i++
                }
                val xmlStrEnd = xmlStrStart + i
                val xmlStrLength = xmlStrEnd - xmlStrStart
                // compare
                var elfIndex = idx
                var expectDot = false
                var elfByteIndex = 0
                var k = 0
                var compareResult = 0
                // Compares unsigned bytes one at a time and inserts a '.' between labels. After a
                // label's last byte, expectDot feeds '.' next, and elfByteIndex is set to -1 so
                // the following increment lands on 0 of the next label.
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = elf[elfIndex][elfByteIndex].toInt() and 0xff
                    }
                    val xmlByte = xml[xmlStrStart + k].toInt() and 0xff
                    compareResult = labelByte - xmlByte
                    if (compareResult != 0) {
                        break
                    }
                    k++
                    elfByteIndex++
                    // check if there is more
                    if (k == xmlStrLength) {
                        break
                    }
                    if (elf[elfIndex].size != elfByteIndex) {
                        continue
                    }
                    // check for last label
                    if (elfIndex == elf.size - 1) {
                        break
                    }
                    elfIndex++
                    elfByteIndex = -1
                    expectDot = true
                }
                // The labels sort before this line, so the search keeps the lower part, ending at
                // the newline before the line.
                if (compareResult < 0) {
                    xmlLength = currXmlOffset
                    continue
                }
                // The labels sort after this line, so the search resumes just past the line's
                // newline.
                if (compareResult > 0) {
                    xmlOffset = xmlStrEnd + 1
                    continue
                }
                // check size
                val xmlBytesLeft = xmlStrLength - k
                var elfSize = elf[elfIndex].size - elfByteIndex
                elfIndex++
                while (elfIndex < elf.size) {
                    elfSize += elf[elfIndex].size
                    elfIndex++
                }
                if (elfSize < xmlBytesLeft) {
                    xmlLength = currXmlOffset
                    continue
                }
                if (elfSize > xmlBytesLeft) {
                    xmlOffset = xmlStrEnd + 1
                    continue
                }

                // Both lengths are exhausted at once, so this line equals the joined labels.
                return String(
                    xml,
                    xmlStrStart,
                    xmlStrLength,
                    Charsets.UTF_8,
                )
            }

            return null
        }


        /**
         * A response with a body is rebuilt with a null body. A null or body-less response is
         * returned unchanged, as the same instance.
         */
        @JvmStatic
        fun Response?.withoutResponseBody(): Response? =
            if (this?.body != null) newBuilder().body(null).build() else this

        /**
         * HTTP/1.0 is dropped. The other protocols keep their order and their toString form, for
         * example "h2" or "http/1.1".
         */
        @JvmStatic
        fun alpnProtocolNames(protocols: List<@JvmSuppressWildcards Protocol>): ArrayList<String> =
            protocols
                .filter { it != Protocol.HTTP_1_0 }
                .mapTo(ArrayList()) { it.toString() }

        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocols(protocols: List<@JvmSuppressWildcards Protocol>): ByteArray {
            // Each protocol name is written as its length through o0 and then the name through u0.
            // The bytes gathered in the buffer are returned.
            val buffer = jb.f_2()
            val strings = alpnProtocolNames(protocols)
            for (protocol in strings) {
                buffer.o0(protocol.length)
                buffer.u0(protocol)
            }
            return buffer.U(buffer.e)
        }

        @JvmStatic
        fun Context.fromStyleResource(styleResId: Int): Helpers {
            k1_2.c("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val styleAttributes =
                obtainStyledAttributes(styleResId, Q5.a_2.p)
            // Attributes are read by index into the Q5.a_2.p array, and any that is absent
            // defaults to 0.
            val insetStart = styleAttributes.getDimensionPixelOffset(0, 0)
            val insetEnd = styleAttributes.getDimensionPixelOffset(2, 0)
            val insetTop = styleAttributes.getDimensionPixelOffset(1, 0)
            val insetBottom = styleAttributes.getDimensionPixelOffset(3, 0)
            val insets: Rect = Rect(
                insetStart,
                insetEnd,
                insetTop,
                insetBottom,
            )
            com.bumptech.glide.c_2.m(this, styleAttributes, 4)
            com.bumptech.glide.c_2.m(this, styleAttributes, 9)
            com.bumptech.glide.c_2.m(this, styleAttributes, 7)
            styleAttributes.getDimensionPixelSize(8, 0)
            m6.j.a(
                this,
                styleAttributes.getResourceId(5, 0),
                styleAttributes.getResourceId(6, 0),
                m6.a_2(0),
            ).b()
            // The typed array is recycled once every attribute has been read; it must not be read
            // after recycle.
            styleAttributes.recycle()
            val style = Helpers(21)
            k1_2.d(insets.left)
            k1_2.d(insets.top)
            k1_2.d(insets.right)
            k1_2.d(insets.bottom)
            return style
        }

        /**
         * Deletes whole t_2 spans near a collapsed cursor, so a deletion that would cut into such
         * a span removes all of it. Returns false and leaves the text as it is on a null editable,
         * negative lengths, no selection, a non-empty selection, or when no span lies in the
         * range.
         */
        @JvmStatic
        fun deleteSpanAroundCursor(
            inputConnection: g0.c_2,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inComposingMode: Boolean,
        ): Boolean {
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }

            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)

            if (selectionStart == -1 || selectionEnd == -1) {
                return false
            }

            if (selectionStart != selectionEnd) {
                return false
            }

            val replaceBefore: Int
            val replaceAfter: Int

            // In composing mode the lengths count code points, so a surrogate pair counts as one.
            // Otherwise they are char counts clamped to the text. Example: cursor 5, before 2,
            // after 1 in 10 chars gives the range 3..6.
            if (inComposingMode) {
                replaceBefore = findOffsetBackward(editable, selectionStart, beforeLength)
                replaceAfter = findOffsetForward(editable, selectionEnd, afterLength)

                // Check backward and forward both qualify.
                if (replaceBefore == -1 || replaceAfter == -1) {
                    return false
                }
            } else {
                replaceBefore = max((selectionStart - beforeLength), 0)
                replaceAfter = min((selectionEnd + afterLength), editable.length)
            }

            val spanned = editable.getSpans(replaceBefore, replaceAfter, t_2::class.java)

            if (spanned != null && spanned.size > 0) {
                var start = replaceBefore
                var end = replaceAfter
                var length: Int

                // The range grows to cover every overlapping span in full and is then clamped to
                // the text. Example: range 3..6 with a span at 1..4 deletes 1..6.
                for (span in spanned) {
                    length = editable.getSpanStart(span)
                    val e = editable.getSpanEnd(span)
                    start = min(length, start)
                    end = max(e, end)
                }
                start = max(start, 0)
                end = min(end, editable.length)

                inputConnection.beginBatchEdit()
                editable.delete(start, end)
                inputConnection.endBatchEdit()

                return true
            }
            return false
        }

        /**
         * Walks back textBoundary code points from offset. Returns the index reached, 0 if the
         * text start is hit with no pair open, or -1 for an out-of-range offset or an unpaired
         * surrogate. Example: "a", high, low, "b" from offset 4 with boundary 2 returns 1.
         */
        private fun findOffsetBackward(editable: Editable, offset: Int, textBoundary: Int): Int {
            var o = offset
            var boundary = max(textBoundary, 0)
            val length = editable.length
            if (o < 0 || length < o) {
                return -1
            }
            var inSurrogatePair = false

            // Look backwards counting actual characters (this is made difficult because two-byte
            // characters count as one character but actually get represented by two `char`s in the
            // string).
            while (boundary != 0) {
                o--
                if (o < 0) {
                    // If a surrogate pair was being processed, then the index didn't make it all the way
                    // back and fails.
                    return if (inSurrogatePair) -1 else 0
                }

                val c = editable[o]
                if (inSurrogatePair) {
                    if (!Character.isHighSurrogate(c)) {
                        return -1
                    }
                    inSurrogatePair = false
                    boundary--
                } else {
                    // Walking backward, a low surrogate must come first. A high surrogate met here
                    // has no partner after it.
                    if (Character.isSurrogate(c)) {
                        if (Character.isHighSurrogate(c)) {
                            return -1
                        }
                        inSurrogatePair = true
                    } else {
                        boundary--
                    }
                }
            }
            return o
        }

        /**
         * Mirrors the backward walk going forward. It returns the end index, the text length if
         * the end is hit first, or -1 for a bad offset or a broken pair. Example: high, low, "b"
         * from 0 with boundary 1 returns 2.
         */
        private fun findOffsetForward(editable: Editable, offset: Int, textBoundary: Int): Int {
            var o = offset
            var boundary = max(textBoundary, 0)
            val length = editable.length
            if (o < 0 || length < o) {
                return -1
            }
            var inSurrogatePair = false

            // Look forward counting actual characters.
            while (boundary != 0) {
                if (o >= length) {
                    // If a surrogate pair was being processed, then the index didn't make it all the way
                    // forward and fails.
                    return if (inSurrogatePair) -1 else length
                }

                val c = editable[o]
                if (inSurrogatePair) {
                    if (!Character.isLowSurrogate(c)) {
                        return -1
                    }
                    inSurrogatePair = false
                    boundary--
                    o++
                } else {
                    if (Character.isSurrogate(c)) {
                        if (Character.isLowSurrogate(c)) {
                            return -1
                        }
                        o++
                        inSurrogatePair = true
                    } else {
                        boundary--
                        o++
                    }
                }
            }
            return o
        }

        /**
         * Compares the java.vm.name property exactly; a missing property gives false.
         */
        @JvmStatic
        fun isDalvik() = "Dalvik" == System.getProperty("java.vm.name")

        /**
         * The header names are compared case-insensitively. A null name equals none of them, so
         * null returns true.
         */
        @JvmStatic
        fun isNotHopByHopHeader(name: String?): Boolean {
            return (!"Connection".equals(name, ignoreCase = true) &&
                    !"Keep-Alive".equals(name, ignoreCase = true) &&
                    !"Proxy-Authenticate".equals(name, ignoreCase = true) &&
                    !"Proxy-Authorization".equals(name, ignoreCase = true) &&
                    !"TE".equals(name, ignoreCase = true) &&
                    !"Trailers".equals(name, ignoreCase = true) &&
                    !"Transfer-Encoding".equals(name, ignoreCase = true) &&
                    !"Upgrade".equals(name, ignoreCase = true))
        }

        // Cancels the notification with the given id, or the service's current one.
    }

    /**
     * Targets the app-notification settings screen and passes the package name and uid under the
     * extras app_package and app_uid.
     */
    open fun notificationSettingsIntent(activity: Activity): Intent {
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo.uid)
        return intent
    }

    /**
     * Base defaults: an unknown connection type, disabled, a stream value of 0, and no preparation
     * or activity setup. A subclass can override them.
     */
    open fun connectionType(context: Context, telephonyManager: TelephonyManager): q7 {
        return q7.ENUM_UNKNOWN
    }

    open fun prepare(context: Context) {}

    open fun isEnabled(context: Context): Boolean {
        return false
    }

    open fun audioStreamValue(audioManager: AudioManager): Int {
        return 0
    }

    open fun setUpActivity(activity: Activity) {}

    /**
     * Reads networkType from the "phone" system service; the non-null cast throws if the service
     * is absent.
     */
    open fun networkType(context: Context): Int {
        return (context.getSystemService("phone") as TelephonyManager).networkType
    }

    override fun a() {}

    override fun b(): String? {
        return null
    }

    /**
     * c and d are not supported and throw IllegalStateException on every call.
     */
    override fun c(value: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    override fun d(): D1.a_2 {
        throw IllegalStateException("not implemented")
    }

    // Keeps the first and last 512 frames of stack traces longer than 1024 frames.
    override fun e(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            return elements
        }
        // Example: 1500 frames keep indices 0..511 and 988..1499 and drop the 476 in between.
        // Arrays of 1024 frames or fewer are returned as the same array.
        val trimmed = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(elements, 0, trimmed, 0, 512)
        System.arraycopy(elements, elements.size - 512, trimmed, 512, 512)
        // The two copies fill all 1024 slots, so no null is left behind the cast.
        @Suppress("UNCHECKED_CAST")
        return trimmed as Array<StackTraceElement>
    }

    override fun f(value: Float): Boolean {
        return false
    }

    override fun g(target: J_2?) {}

    override fun h(name: String?, value: Long) {}

    override fun i(): Float {
        return 1.0f
    }

    override fun isEmpty(): Boolean {
        return true
    }

    override fun j(): Float {
        return 0.0f
    }

    @Throws(IOException::class)
    override fun k(extractor: MediaExtractor, source: Any) {
        // source must be an AssetFileDescriptor, or the cast throws ClassCastException. The start
        // offset and length are passed on, so an asset stored inside a larger file is read as its
        // own byte range.
        val descriptor = source as AssetFileDescriptor
        extractor.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    override fun l(retriever: MediaMetadataRetriever, source: Any) {
        // Same cast and ranged data source as k, here for metadata retrieval.
        val descriptor = source as AssetFileDescriptor
        retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

}
