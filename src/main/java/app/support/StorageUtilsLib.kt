// Library internals merged by R8 into StorageUtils (RxJava Observable, Glide ManifestParser, OkHttp Cache,
// androidx.transition, kotlin thread{}, Room, FCM MessagingAnalytics); nothing of the app calls them (out.txt).
package app.support

import alerts.AppDialog
import analytics.AnalyticsConnector
import analytics.AnalyticsConnectorImpl
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.UserManager
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.lifecycle.e0_2
import androidx.room.p_2
import com.code.app.downloader.workder.DownloadWorker
import dialogs.DialogConfig
import encoding.Utf8Encoding
import firebase.FirebaseApp
import app.playback.HlsDownloadFunction
import listeners.ConfigCancelListener
import okhttp3.Headers
import okhttp3.HttpUrl
import plugins.ErrorPlugins
import sorting.PermissionSortKey
import sorting.SortKeyComparator
import app.bytes.BufferedSource
import threads.BlockThread
import transition.ViewGroupSuppressor
import work.RequestSpec
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.TreeSet
import kotlin.math.min

abstract class StorageUtilsLib {
    abstract fun execute(f: AppLaunchSettings)

    /**
     * Get the names of the properties of the given class.
     *
     * @param type for which the names has to be extracted
     * @return the ordered array of properties
     */
    abstract fun getPropertyNames(type: Class<*>): Array<String?>

    /**
     * Get the reflected getter function of a property.
     *
     * @param type the class which has the property in concern
     * @param field objectified field data for which the getter is required
     * @return the getter method
     */
    abstract fun getAccessorMethod(type: Class<*>, field: Field?): Method?

    /**
     * Returns default constructor of the class.
     *
     * @param type the class to get constructor
     * @return the constructor
     */
    abstract fun getDefaultConstructor(type: Class<*>): Constructor<*>?

    /**
     * Checks the type is supported or not.
     *
     * @param type the class which has to be checked
     * @return if the type is supported.
     */
    abstract fun isTypeSupported(type: Class<*>): Boolean

    /**
     * Returns the maximum size.
     */
    abstract fun getMaxSize(): Long

    /**
     * Executes [execute] safely; anything other than a NullPointerException is
     * wrapped into one, as that is the only exception allowed to escape here.
     */
    fun executeSafely(f: AppLaunchSettings) {
        // Only NullPointerException may leave this method; any other Throwable, Errors included,
        // is reported and then rethrown as a NullPointerException whose cause is the original, so
        // callers must read getCause() to see the real failure.
        try {
            execute(f)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            com.bumptech.glide.f_2.y(e)
            ErrorPlugins.onError(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }

    }

    companion object {
        // Cleared once the layout suppression call turns out to be missing on older platforms
        @JvmField
        var legacyCallSupported = true

        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            // On Q and later the call is made directly. Below Q it is tried until the first
            // NoSuchMethodError, which clears legacyCallSupported so every later call on that
            // process does nothing.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    ViewGroupSuppressor.suppressLayout(group, suppress)

                }
                legacyCallSupported -> {
                    try {
                        ViewGroupSuppressor.suppressLayout(group, suppress)
                    } catch (e: NoSuchMethodError) {
                        legacyCallSupported = false
                    }

                }
            }
        }

        /**
         * Creates and starts a new named Thread.
         *
         * @param namePrefix     The name for the thread, or null to keep the default
         * @param priority       Priority for the thread, or -1 to use default
         * @param runnable       The block to run in the thread
         */
        @JvmStatic
        fun startNamedThread(
            namePrefix: String? = null,
            priority: Int = -1,
            runnable: () -> Unit
        ) {
            val newThread = BlockThread(runnable, 3)
            // Only positive values are applied, so -1 and 0 both keep the thread's default
            // priority.
            if (priority > 0) {
                newThread.priority = priority
            }
            // A null name keeps the thread's default name.
            if (namePrefix != null) {
                newThread.setName(namePrefix)
            }
            return newThread.start()
        }

        @JvmStatic
        fun rethrowInstantiationFailure(
            callingClazz: Class<*>,
            ex: ReflectiveOperationException
        ): Nothing {
            // Returns Nothing, so each catch branch that calls it ends there.
            throw RuntimeException("Unable to instantiate GlideModule implementation for $callingClazz", ex)
        }

        @JvmStatic
        fun parseVaryFields(headers: Headers): Set<String> {
            var result: MutableSet<String>? = null
            val size = headers.size
            for (i in 0 until size) {
                if (!"Vary".equals(headers.name(i), ignoreCase = true)) {
                    continue
                }
                val value = headers.value(i)
                if (result == null) {
                    // Created only when a Vary header exists, so responses without one share the
                    // empty set. Case-insensitive ordering merges "Accept" and "accept" into one
                    // entry, e.g. "Vary: Accept-Encoding, User-Agent" gives {Accept-Encoding,
                    // User-Agent}.
                    result = TreeSet(String.CASE_INSENSITIVE_ORDER)
                }
                for (varyField in value.split(",")) {
                    result.add(varyField.trim())
                }
            }
            return result ?: emptySet<String>()
        }

        /**
         * Runs the given label through the database with the download function.
         */
        @JvmStatic
        suspend fun p_2.withTransaction(label: String) {
            c(label, HlsDownloadFunction(9))
        }

        @JvmStatic
        fun isUserUnlocked2(context: Context): Boolean {
            return context.getSystemService(UserManager::class.java).isUserUnlocked
        }

        @JvmStatic
        fun hashUrl(url: HttpUrl): String {
            // The digest is MD5 over the UTF-8 bytes, written as 32 lowercase hex characters.
            return Utf8Encoding.encodeUtf8(url.i).digest("MD5").hex()
        }

        @JvmStatic
        fun logEventToAnalytics(data: Bundle?, s: String) {
            try {
                // Without a default FirebaseApp the event is dropped with a log line instead of
                // throwing.
                FirebaseApp.getInstance()
            } catch (e: IllegalStateException) {
                Log.e(
                        "FirebaseMessaging",
                    "Default FirebaseApp has not been initialized. Skip logging event to GA."
                )
                return
            }

            val bundle: Bundle = data ?: Bundle()
            val analyticsBundle = Bundle()
            val collapseKey = bundle.getString("google.c.a.c_id")
            // Campaign id and name are copied when present even if empty, while label and channel
            // below need a non-empty value.
            if (collapseKey != null) {
                analyticsBundle.putString("_nmid", collapseKey)
            }
            val compositeCampaign = bundle.getString("google.c.a.c_l")
            if (compositeCampaign != null) {
                analyticsBundle.putString("_nmn", compositeCampaign)
            }
            val messageLabel = bundle.getString("google.c.a.m_l")
            if (!TextUtils.isEmpty(messageLabel)) {
                analyticsBundle.putString("label", messageLabel)
            }
            val messageChannel = bundle.getString("google.c.a.m_c")
            if (!TextUtils.isEmpty(messageChannel)) {
                analyticsBundle.putString("message_channel", messageChannel)
            }
            val topic = bundle.getString("from")
            // only topic senders are logged
            if (topic != null && topic.startsWith("/topics/")) {
                analyticsBundle.putString("_nt", topic)
            }
            val analyticsTimestamp = bundle.getString("google.c.a.ts")
            if (analyticsTimestamp != null) {
                // A timestamp that is not an int is left out with a warning and the rest of the
                // event is still logged.
                try {
                    analyticsBundle.putInt("_nmt", Integer.parseInt(analyticsTimestamp))
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e)
                }

            }
            val useDeviceTime =
                if (bundle.containsKey("google.c.a.udt")) bundle.getString("google.c.a.udt") else null
            if (useDeviceTime != null) {
                try {
                    analyticsBundle.putInt("_ndt", Integer.parseInt(useDeviceTime))
                } catch (e: NumberFormatException) {
                    Log.w(
                        "FirebaseMessaging",
                        "Error while parsing use_device_time in GCM event",
                        e
                    )
                }

            }
            val payloadType = if (com.google.android.exoplayer2.source.hls.n_2.s(bundle)) "display" else "data"
            // The payload type is attached only to the "_nr" and "_nf" events.
            if ("_nr" == s || "_nf" == s) {
                analyticsBundle.putString("_nmc", payloadType)
            }

            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d(
                    "FirebaseMessaging",
                    "Logging to scion event=" + s + " scionPayload=" + analyticsBundle
                )
            }

            val analyticsConnector = FirebaseApp.getInstance().get(AnalyticsConnector::class.java)

            // A null connector means the analytics library is absent; the event is then dropped
            // with a warning.
            if (analyticsConnector != null) {
                (analyticsConnector as AnalyticsConnectorImpl).logEvent("fcm", s, analyticsBundle)
            } else {
                Log.w(
                    "FirebaseMessaging",
                    "Unable to log event: analytics library is missing"
                )
            }
        }

        /**
         * Creates a new [LinkedHashMap] with the specified [capacity], sized to hold
         * that many elements before it resizes or requires reallocation of its underlying table.
         */
        @JvmStatic
        fun <K, V> newLinkedHashMapWithCapacity(capacity: Int): LinkedHashMap<K, V> {
            return LinkedHashMap(
                when {
                    capacity < 3 -> capacity + 1
                    // Sizes the table for the default 0.75 load factor, e.g. capacity 10 gives (10
                    // / 0.75) + 1 = 14.33, truncated to 14; capacity 2 gives 3 and 0 gives 1. Any
                    // capacity below -1 yields a negative initial capacity, which LinkedHashMap
                    // rejects.
                    capacity < INT_MAX_POWER_OF_TWO -> ((capacity / 0.75F) + 1.0F).toInt()
                    else -> Int.MAX_VALUE // any large value
                }
            )
        }

        @JvmStatic
        fun instantiateModule(glideModuleClazzName: String) {
            var glideModule: Any? = null
            val glideModuleClazz: Class<*>
            try {
                glideModuleClazz = Class.forName(glideModuleClazzName)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }

            try {
                // Requires a no-argument constructor; a constructor that throws is wrapped through
                // InvocationTargetException.
                val constructor = glideModuleClazz.getDeclaredConstructor()
                glideModule = constructor.newInstance()
            } catch (e: InstantiationException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: IllegalAccessException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: NoSuchMethodException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: InvocationTargetException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            }

            throw RuntimeException("Expected instanceof GlideModule, but found: $glideModule")
        }

        /**
         * Reads a non-negative decimal int followed by the end of the line.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun BufferedSource.readJsonInt(): Int {
            val result: Int
            try {
                val d = readDecimalLong()
                val readLong = readUtf8LineStrict(Long.MAX_VALUE)
                // Accepts 0 through Int.MAX_VALUE with nothing else on the line, e.g. "42\n" gives
                // 42 while "42x\n" throws "expected an int but was \"42x\"".
                if (d < 0L || d > Int.MAX_VALUE.toLong() || readLong.isNotEmpty()) {
                    throw IOException("expected an int but was \"$d$readLong\"")
                }
                result = d.toInt()
            } catch (e: NumberFormatException) {
                throw IOException(e.message)
            }
            return result
        }

        @JvmStatic
        fun isAnalyticsEvent(intent: Intent?): Boolean =
            intent != null && ACTION_DIRECT_BOOT_REMOTE_INTENT != intent.action && intent.extras != null && "1" == intent.extras!!.getString(
                "google.c.a.e"
            )
    }
}

/**
 * Largest power of two that fits in an Int.
 */
internal const val INT_MAX_POWER_OF_TWO: Int = Int.MAX_VALUE / 2 + 1

internal const val ACTION_DIRECT_BOOT_REMOTE_INTENT = "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT"
