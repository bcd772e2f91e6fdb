// Library internals that R8 merged into app.compat2.CompatHelper (okio ByteString helpers, ExoPlayer
// MediaCodecList, Firebase ComponentMonitor, Dynamite, Crashlytics, WindowInsetsControllerCompat,
// ViewModel NewInstanceFactory). Nothing of the app calls them; kept out of the build (/work/tools/out.txt).
package app.compat2

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.F_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.analytics.AnalyticsLogger
import app.async.SuccessCallback
import app.async.TaskCallback
import app.async.TaskHandle
import app.async.TaskResult
import app.bytes.ByteSequence
import app.codecs.CodecCatalog
import app.compat.LegacyViewImpl
import app.consumers.ValueConsumer
import app.control.Stoppable
import app.dispatch.DispatchConfig
import app.dispatch.DispatchResult
import app.dispatch.Dispatcher
import app.events.EventCallback
import app.factories.WrappedFactory
import app.hex.HexDigits
import app.release.Releasable
import app.resources.ResourceResolver
import app.resources.VersionSource
import app.selection.ResourceSelection
import app.startup.StartupState
import app.tasks.Initializer
import app.time.TimeMapper
import app.transform.Transformer
import app.values.ValueProvider
import app.viewmodels.ViewModelInstances
import app.worker.WorkerThread
import com.google.android.gms.internal.consent_sdk.J_2
import com.google.android.gms.internal.consent_sdk.a_2
import com.google.android.gms.internal.play_billing.q1_2
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import java.io.IOException
import java.util.ArrayList
import kotlin.reflect.KClass

/**
 * CompatHelper implements many unrelated callback, factory and resolver interfaces. Each override
 * works only on its own arguments, and the class has no instance fields, so its methods can be
 * called in any order and on any instance.
 */
open class CompatHelper : Releasable, Initializer, Transformer, TaskCallback, ValueProvider, EventCallback,
    SuccessCallback, Dispatcher, CodecCatalog, Preference.OnPreferenceChangeListener, Stoppable, AnalyticsLogger,
    ViewModelProvider.Factory, TimeMapper, J_2, ValueConsumer, ResourceResolver {

    constructor(config: DispatchConfig?)

    /**
     * At API level 30 and above, the view goes to an F_2 built with 22 and is also stored in its E
     * field; below that level, a LegacyViewImpl is built instead. Neither object is kept by this
     * instance.
     */
    constructor(view: View) {
        if (Build.VERSION.SDK_INT >= 30) {
            F_2(view, 22).E = view
            return
        }
        LegacyViewImpl(view, 22)
    }

    constructor(o: Any?, o1: Any?)


    /**
     * Each call starts a new WorkerThread and returns SUCCESS at once, without waiting for the
     * thread to run.
     */
    override fun submitAsync(s: String?): DispatchResult {
        val orientationEventListener = WorkerThread(s, 2)
        orientationEventListener.start()
        return DispatchResult.SUCCESS
    }

    /**
     * Throws NameNotFoundException when no package named s is installed. The GET_SIGNATURES flag
     * is what makes PackageInfo.signatures get filled.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(manager: PackageManager, s: String?): Array<Signature>? {
        val packageInfo = manager.getPackageInfo(s, PackageManager.GET_SIGNATURES)
        return packageInfo.signatures
    }

    override fun zza(): Any {
        return a_2()
    }

    override fun onEvent(i: Int, obj: Any?) {}

    /**
     * The outer lock lets only one caller at a time check and compute, so computeValue runs only
     * while initialized is false. stateLock is held around the flag check and the write, never
     * during computeValue. If computeValue throws, initialized stays false and the next call
     * computes again.
     */
    @Throws(IOException::class)
    override fun markInitialized() {
        synchronized(StartupState.lock) {
            synchronized(StartupState.stateLock) {
                if (StartupState.initialized) {
                    return
                }
            }

            val computed = StartupState.computeValue()

            synchronized(StartupState.stateLock) {
                StartupState.value = computed
                StartupState.initialized = true
            }
        }
    }

    /**
     * A component with a non-null a is rebuilt with the same b, c, d, e and g, but its factory
     * becomes a WrappedFactory holding the name and the original component. A component whose a is
     * null is added unchanged. Order is kept, and an empty registrar gives an empty list.
     */
    open fun wrapComponents(componentRegistrar: ComponentRegistrar): List<Component<*>> {
        val discoveredComponents = componentRegistrar.components
        val result: MutableList<Component<*>> = ArrayList()
        for (component in discoveredComponents) {
            var wrapped = component
            val name = wrapped.a
            if (name != null) {
                val factory = WrappedFactory(19, name, component)
                wrapped = Component(
                    name,
                    wrapped.b,
                    wrapped.c,
                    wrapped.d,
                    wrapped.e,
                    factory,
                    component.g
                )
            }
            result.add(wrapped)
        }
        return result
    }


    /**
     * Input is cast without a check, so anything that is not a q1_2 throws ClassCastException.
     */
    override fun apply(input: Any?): Any? {
        return (input as q1_2).a()
    }

    /**
     * The bundle is never read; the only effect is a debug log line, written when DEBUG is
     * loggable for that tag.
     */
    override fun logAnalyticsEvent(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    /**
     * Both overloads that take extras ignore the extras and end here, so
     * ViewModelInstances.newInstance creates every ViewModel this factory makes.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ViewModelInstances.newInstance(modelClass)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return create(modelClass)
    }

    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        return create(modelClass.java, extras)
    }

    // Prefers the remote version (selection 1) and falls back to the local one (selection -1).
    override fun resolveResource(context: Context, mimeType: String, mimeTypeList: VersionSource): ResourceSelection {
        // A version of 0 counts as absent. Example: remote 0 and local 5 give selection -1 with
        // localVersion 5; if both are 0, selection keeps the default ResourceSelection gives it.
        val resource = ResourceSelection()
        resource.remoteVersion = mimeTypeList.getRemoteVersion(context, mimeType, true)
        if (resource.remoteVersion != 0) {
            resource.selection = 1
            return resource
        }
        // The local version is read only after the remote one came back 0, so after a remote hit
        // localVersion keeps its default.
        resource.localVersion = mimeTypeList.getLocalVersion(context, mimeType)
        if (resource.localVersion != 0) {
            resource.selection = -1
        }
        return resource
    }

    override fun secureDecodersListed(): Boolean {
        return false
    }

    /**
     * Returns null whether or not the fetch succeeded; a failure is only logged together with the
     * task's error.
     */
    override fun onSettingsFetched(i: TaskHandle): Any? {
        if (!i.isSuccessful()) {
            Log.e(
                "FirebaseCrashlytics",
                "Error fetching settings.",
                i.getError()
            )
        }
        return null
    }

    /**
     * A result that is not null or a Void throws ClassCastException; otherwise the return value
     * comes from d_2.k(true), whatever the input.
     */
    override fun onSuccess(result: Any?): TaskResult {
        result as Void?
        return com.bumptech.glide.d_2.k(true)
    }

    /**
     * getCodecInfoAt and getCodecCount pass straight through to the platform MediaCodecList, whose
     * valid indexes run from 0 to count - 1.
     */
    override fun getCodecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Only the exact pair "secure-playback" with "video/avc" gives true; capabilities are ignored,
     * and a null feature or MIME type gives false.
     */
    override fun isFeatureSupported(
        feature: String?,
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?
    ): Boolean {
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    override fun isFeatureRequired(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        return false
    }

    /**
     * map returns each time unchanged, and release, stop and accept below do nothing.
     */
    override fun map(time: Long): Long {
        return time
    }

    override fun release() {}

    override fun stop() {}

    override fun accept(value: Any?) {}

    /**
     * For a ListPreference, the new value is looked up among its entry values, and the entry at
     * that index in v0 is passed to v; an unknown value (index -1) passes null. Any other
     * preference gets the string itself. Returning true tells the preference framework to keep the
     * new value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val s = newValue.toString()
        if (preference is ListPreference) {
            val index = preference.findIndexOfValue(s)
            preference.v(if (index >= 0) preference.v0[index] else null)
        } else {
            preference.v(s)
        }
        return true
    }

    companion object {
        @JvmField
        var instance: CompatHelper? = null

        @JvmStatic
        fun decodeHex(s: String): ByteSequence {
            // An odd length throws IllegalArgumentException carrying the whole string, and an
            // empty string gives an empty result.
            require(s.length % 2 == 0) { "Unexpected hex string: $s" }

            val result = ByteArray(s.length / 2)
            for (i in result.indices) {
                // The first digit of each pair is the high four bits. Example: "1f" gives 1 shl 4
                // = 16, plus 15, which is 31.
                val d1 = HexDigits.decode(s[i * 2]) shl 4
                val d2 = HexDigits.decode(s[i * 2 + 1])
                result[i] = (d1 + d2).toByte()
            }
            return ByteSequence(result)
        }

        @JvmStatic
        fun encodeUtf8(s: String): ByteSequence {
            // Kotlin's toByteArray encodes as UTF-8, and the source string is stored in utf8 next
            // to those bytes.
            val byteString = ByteSequence(s.toByteArray())
            byteString.utf8 = s
            return byteString
        }

        @JvmStatic
        fun copyOfBytes(bs: ByteArray): ByteSequence {
            val limit = bs.size
            com.bumptech.glide.f_2.g(bs.size.toLong(), 0, limit.toLong())
            // The bytes are copied, so later writes to bs do not show up in the returned
            // ByteSequence.
            val copy = bs.copyOfRange(0, limit)
            return ByteSequence(copy)
        }

        @JvmStatic
        fun decodeBase64(s: String): ByteSequence? {
            // Ignore padding characters like '='.
            var limit = s.length
            // Trailing '=' padding and whitespace are trimmed first; whitespace between characters
            // is skipped later inside the loop.
            while (limit > 0) {
                val c = s[limit - 1]
                if (c == '=' || c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                    limit--
                } else {
                    break
                }
            }

            // The buffer is sized at 6 bits per remaining character, rounded down. Example: 4
            // characters give 3 bytes and 6 give 4. Whitespace skipped inside the loop can leave
            // it longer than needed, which the end of the method trims.
            val out = ByteArray((limit * 6L / 8L).toInt())
            var outCount = 0
            var buffer = 0
            var inCount = 0

            var pos = 0
            while (pos < limit) {
                val c = s[pos]
                val bits: Int
                // Both the standard alphabet ('+', '/') and the URL-safe one ('-', '_') are
                // accepted; any other character makes the whole result null.
                if (c.code in 'A'.code..'Z'.code) { // char ASCII value
                    bits = c.code - 'A'.code
                } else if (c.code in 'a'.code..'z'.code) { // char ASCII value
                    bits = c.code - 'a'.code + 26
                } else if (c.code in '0'.code..'9'.code) { // char ASCII value
                    bits = c.code - '0'.code + 52
                } else if (c == '+' || c == '-') {
                    bits = 62
                } else if (c == '/' || c == '_') {
                    bits = 63
                } else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                    pos++
                    continue
                } else {
                    return null
                }

                // Append this char to the buffer.
                buffer = buffer shl 6 or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (buffer shr 16).toByte()
                    out[outCount++] = (buffer shr 8).toByte()
                    out[outCount++] = buffer.toByte()
                }
                pos++
            }

            // Check for invalid padding lengths
            when (inCount % 4) {
                1 -> {
                    return null
                }
                2 -> {
                    out[outCount++] = (buffer shl 12 shr 16).toByte()
                }
                3 -> {
                    val shifted = buffer shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }
            // If we have leftover bytes, create an exact array of result, otherwise we can use out.
            return if (outCount == out.size) {
                ByteSequence(out)
            } else ByteSequence(
                out.copyOf(
                    outCount
                )
            )
        }
    }
}
