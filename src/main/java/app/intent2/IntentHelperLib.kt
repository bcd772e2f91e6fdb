// Library internals that R8 merged into app.intent2.IntentHelper (Google Mobile Ads launcher,
// Crashlytics stack-trace trimming, RxJava error consumer, Dynamite, Glide and ExoPlayer bits).
// Nothing of the app calls them; kept out of the build (/work/tools/out.txt).
package app.intent2


import L4.s_2
import O4.L_2
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.internal.ads.C7_2
import com.google.android.gms.internal.ads.il
import com.google.android.gms.internal.measurement.p1_2
import fileprovider.FileUriProvider
import app.promotion.FileUtils
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import toast.Toasts
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.NoSuchElementException

class IntentHelper(val variant : Int): f2.a_2, P5.a_2, O1.t_2, R1.G_2, S4.c_2, T6.a_2, W3.i_2, X1.l_2, androidx.core.view.D_2, c3.a_2, j4.m_2, na.c_2, v5.b_2 {
    companion object{
        @JvmField
        var instance: IntentHelper? = null

        @JvmStatic
        fun launchIntent(
            context: Context,
            intent: Intent,
            callback: N4.c_2?,
            resultListener: N4.a_2?,
            openInApp: Boolean,
            source: il?,
            sourceName: String?,
        ): Boolean {
            // When openInApp is set, the intent itself is never started: only its data URI goes to
            // L_2.D, and the call counts as a success only if the returned value is 5.
            if (openInApp) {
                val uri = intent.data
                // An ActivityNotFoundException is logged and mapped to the value 6, so
                // resultListener is still told the outcome through zzb and the method returns
                // false; other exceptions are not caught here.
                val value: Int = try {
                    val result = L_2.D(context, uri)
                    // callback.b runs only when L_2.D returned without throwing, whatever value it
                    // gave.
                    callback?.b()
                    result
                } catch (e: ActivityNotFoundException) {
                    P4.i_2.i(e.message)
                    6
                }
                resultListener?.zzb(value)
                return value == 5
            }
            // The normal path logs the intent URI, starts it through one of two L_2 calls chosen
            // by a boolean flag read from s_2, then reports through callback.b and
            // resultListener.Q(true).
            return try {
                val tmp: String = "Launching an intent: ${intent.toURI()}"
                O4.G_2.m(tmp)
                if (s_2.d.c.a(C7_2.ld) as Boolean) {
                    L_2.s(context, intent, source, sourceName)
                } else {
                    L_2.q(context, intent)
                }

                callback?.b()
                resultListener?.Q(true)
                true
            } catch (e: ActivityNotFoundException) {
                P4.i_2.i(e.message)
                resultListener?.Q(false)
                false
            }
        }

        @JvmStatic
        fun launchOverlayIntent(
            context: Context,
            info: N4.e_2?,
            callback: N4.c_2?,
            resultListener: N4.a_2?,
            source: il?,
            sourceName: String?,
        ): Boolean {
            var flag = 0
            // A null info ends the call with false before C7_2.a(context) runs and without any
            // listener being told.
            if (info == null) {
                P4.i_2.i("No intent data for launcher overlay.")
                return false
            }
            C7_2.a(context)
            val givenIntent = info.J
            // A ready-made intent in info.J is launched as it is, and the URL, MIME type, package,
            // component and flag fields below are ignored.
            if (givenIntent != null) {
                return launchIntent(context, givenIntent, callback, resultListener, info.L, source, sourceName)
            }
            val intent: Intent = Intent()
            val url = info.e
            // Without a URL no intent is built, so the result is false and no listener is called.
            if (TextUtils.isEmpty(url)) {
                P4.i_2.i("Open GMSG did not contain a URL.")
                return false
            }
            val mimeType = info.E
            // setDataAndType is used when a MIME type is present because assigning data alone
            // would leave the intent with no type.
            if (!TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(Uri.parse(url), mimeType)
            } else {
                intent.data = Uri.parse(url)
            }
            intent.action = "android.intent.action.VIEW"
            val packageName = info.F
            if (!TextUtils.isEmpty(packageName)) {
                intent.`package` = packageName
            }
            val componentName = info.G
            if (!TextUtils.isEmpty(componentName)) {
                // The limit of 2 splits only at the first slash, so "com.x/.ui/Main" gives package
                // "com.x" and class ".ui/Main", while text with no slash has one part and ends the
                // call with false.
                val parts = componentName.split("/", limit = 2)
                if (parts.size < 2) {
                    P4.i_2.i("Could not parse component name from open GMSG: $componentName")
                    return false
                }
                intent.setClassName(parts[0], parts[1])
            }
            val flagsText = info.H
            if (!TextUtils.isEmpty(flagsText)) {
                try {
                    // A flags text that does not parse leaves flag at 0, so the addFlags below
                    // then changes nothing.
                    flag = flagsText.toInt()
                } catch (e: NumberFormatException) {
                    P4.i_2.i("Could not parse intent flags.")
                }
                intent.addFlags(flag)
            }
            // The two flags read from s_2 are checked in order, and the C7_2.M4 branch runs only
            // when the C7_2.N4 flag is false.
            if (s_2.d.c.a(C7_2.N4) as Boolean) {
                intent.addFlags(268435456)
                intent.putExtra("android.support.customtabs.extra.user_opt_out", true)
            } else {
                if (s_2.d.c.a(C7_2.M4) as Boolean) {
                    L_2.F(context, intent)
                }
            }
            // The built intent goes through the same launch path as a given intent, using the
            // openInApp choice from info.L.
            return launchIntent(context, intent, callback, resultListener, info.L, source, sourceName)
        }
    }
    /**
     * The source argument is not used, and this constructor always sets variant to 1.
     */
    constructor(source: b7.e_2) : this(1)

    override fun a(): Long {
        throw NoSuchElementException()
    }
    override fun accept(o: Any?) {
        // A null error still gives the wrapping exception a cause, because a NullPointerException
        // takes its place.
        val error: Throwable? = o as Throwable?
        RxJavaPlugins.onError(
            OnErrorNotImplementedException(
                "The exception was not handled due to missing onError handler in the subscribe() method call. Further reading: https://github.com/ReactiveX/RxJava/wiki/Error-Handling | " + error,
                error ?: NullPointerException()
            )
        )
    }
    override fun b(ctx: Context?, name: String?, flag: Boolean): Int {
        return v5.d_2.d(ctx, name, flag)
    }
    override fun c(): Long {
        throw NoSuchElementException()
    }
    override fun d(ctx: Context?, name: String?): Int {
        return v5.d_2.a(ctx, name)
    }
    // Collapses repeated sequences of frames, keeping a limited number of repeats
    override fun e(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // viewSet maps each frame to the index where it was last seen, and newList holds the kept
        // frames, so it can never need more room than the input array.
        val viewSet = HashMap<StackTraceElement, Int>()
        val newList = arrayOfNulls<StackTraceElement>(elements.size)
        var newIndex = 0 // Points to the first 'unused' element of newList
        var repeatCount = 1 // How often the current repeated sequence has been kept
        var i = 0
        while (i < elements.size) {
            val newElement = elements[i]
            val previousIndex = viewSet[newElement]
            var lastIndex = i
            var repeated = false
            if (previousIndex != null) {
                // length is the distance back to the earlier copy of this frame, so the frames
                // from previousIndex up to i are the candidate block that may repeat.
                val length = i - previousIndex
                // The whole block must fit before the end of the array, so a block cut off by the
                // end is copied frame by frame in the branch below.
                if (i + length <= elements.size) {
                    var j = 0
                    while (j < length && elements[previousIndex + j] == elements[i + j]) {
                        j++
                    }
                    if (j >= length) {
                        // The frames since the previous occurrence repeat from here
                        if (repeatCount < 10) {
                            System.arraycopy(elements, i, newList, newIndex, length)
                            newIndex += length
                            repeatCount++
                        }
                        // The loop jumps past the whole matched block, and only its first frame's
                        // index is stored in viewSet.
                        lastIndex = i + length - 1
                        repeated = true
                    }
                }
            }
            // A frame that does not start a repeated block is copied and resets repeatCount, so a
            // break in the pattern begins a new count.
            if (!repeated) {
                newList[newIndex] = elements[i]
                newIndex++
                repeatCount = 1
            }
            viewSet[newElement] = i
            i = lastIndex + 1
        }
        val trimmedList = arrayOfNulls<StackTraceElement>(newIndex)
        System.arraycopy(newList, 0, trimmedList, 0, newIndex)
        // For input A,B,A,B,A,B,C the blocks at 2 and 4 both match and are kept, newIndex reaches
        // 7, and the original array is returned because nothing was removed.
        if (newIndex < elements.size) {
            @Suppress("UNCHECKED_CAST")
            return trimmedList as Array<StackTraceElement>
        }
        return elements
    }
    override fun g(configurationProvider: P5.i_2?): Any? {
        return null
    }
    override fun h(): Any {
        return K1.z_2()
    }
    override fun j0(factory: O1.y_2): O1.s_2 {
        // The model loader is built from the factory's loader for O1.i_2 to InputStream, with mode
        // 1.
        return O1.B_2(factory.a(O1.i_2::class.java, InputStream::class.java), 1)
    }
    @Throws(IOException::class)
    override fun k(extractor: MediaExtractor, data: Any?) {
        // The ByteBuffer is wrapped in R1.F_2 so it can serve as the extractor's data source, and
        // k and l share that wrapper.
        val buffer: ByteBuffer? = data as ByteBuffer?
        extractor.setDataSource(R1.F_2(buffer))
    }
    override fun l(retriever: MediaMetadataRetriever, data: Any?) {
        val buffer: ByteBuffer? = data as ByteBuffer?
        retriever.setDataSource(R1.F_2(buffer))
    }
    @Throws(IOException::class)
    override fun n(configuration: W3.h_2): W3.j {
        val version: Int = C4.M.a
        if (version >= 23 && version >= 31) {
            // The track type comes from configuration.c.N, and it sets both the log label and the
            // two thread suppliers, which differ only in their second argument, 0 or 1.
            val trackType: Int = C4.r_2.h(configuration.c.N)
            C4.b_2.z("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type ${C4.M.D(trackType)}")
            val callbackThreadSupplier = W3.b_2(trackType, 0)
            val queueingThreadSupplier = W3.b_2(trackType, 1)
            val factory = p1_2()
            factory.c = callbackThreadSupplier
            factory.e = queueingThreadSupplier
            return factory.n(configuration)
        }
        // Lower versions fall back to a different adapter factory that is given the same
        // configuration.
        return io.reactivex.rxjava3.internal.operators.observable.a_2().n(configuration)
    }
    override fun next(): Boolean {
        return false
    }
    override fun onScrollLimit(offset: Int, id: Int, py: Int, px: Boolean) {}
    override fun onScrollProgress(offset: Int, id: Int, py: Int, px: Int) {}
}
