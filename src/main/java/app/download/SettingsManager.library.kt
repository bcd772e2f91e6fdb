// The library parts R8 merged into SettingsManager (Fetch2 ListenerCoordinator, Firebase Crashlytics settings and
// AutoValue builders, GMA internals); the Dagger MainActivity subcomponent stays in SettingsManager.kt (out.txt).
package app.download

import android.content.ComponentCallbacks
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import com.code.app.view.download.AutoDownloadService
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.WebSignInFragment
import com.code.app.view.main.MainActivity
import com.code.app.view.main.reward.CongratulationFragment
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.PrivacyFragment
import com.google.android.gms.internal.ads.Dq
import com.google.android.gms.internal.ads.E7_2
import com.google.android.gms.internal.ads.Fi
import com.google.android.gms.internal.ads.G7_2
import com.google.android.gms.internal.ads.Ih
import com.google.android.gms.internal.ads.Jq
import com.google.android.gms.internal.ads.Kw
import com.google.android.gms.internal.ads.Ln
import com.google.android.gms.internal.ads.Ng
import com.google.android.gms.internal.ads.Nh
import com.google.android.gms.internal.ads.Ph
import com.google.android.gms.internal.ads.Qs
import com.google.android.gms.internal.ads.Wp
import com.google.android.gms.internal.ads.Xm
import com.google.android.gms.internal.ads.Yl
import com.google.android.gms.internal.ads.ds
import com.google.android.gms.internal.ads.hi
import com.google.android.gms.internal.ads.th
import com.google.android.gms.internal.ads.uj
import config.ClientConfig
import app.injection.AppComponent
import di.FactoryProvider
import dispatch.DispatchingInjector
import futures.PendingResult
import inject.ComponentInjector
import logging.SdkLog
import maps.ProviderMapBuilder
import parsing.SettingsParser
import ping.UrlPinger
import providers.ScopedProvider
import report.DeviceInfo
import report.ExitDetails
import report.ProcessExitInfo
import scoping.LazyFactory
import sdk.SdkComponents
import settings.Settings
import storage.DataProvider
import storage.SettingsFileStore
import support.CompatUtil
import text.StringUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * Nine untyped slots are filled differently by each constructor, and each method casts them to the
 * types its own setup stored. Calling a method on an instance prepared for another purpose
 * therefore throws on a cast, or on the null lock in fourth.
 */
class SettingsManagerLib {
    /**
     * The fields are public so that builder-style callers can assign slots directly before calling
     * buildProcessInfo or buildDeviceInfo.
     */
    @JvmField var first: Any? = null
    @JvmField var fifth: Any? = null
    @JvmField var second: Any? = null
    @JvmField var seventh: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var sixth: Any? = null
    @JvmField var eighth: Any? = null
    @JvmField var ninth: Any? = null

    /**
     * Fills four slots: a queue that holds at most 100 entries, two empty maps, and a fixed set of
     * four event names. The other five slots stay null.
     */
    constructor() {
        first = ArrayBlockingQueue<Any>(100)
        fifth = LinkedHashMap<Any?, Any?>()
        second = HashMap<Any?, Any?>()
        seventh = HashSet(Arrays.asList("noop", "activeViewPingSent", "viewabilityChanged", "visibilityChanged"))
    }

    /**
     * Stores the nine collaborators unchanged, in slot order. scheduleLoad later reads ninth,
     * third, second, fifth, fourth and first from this layout.
     */
    constructor(jq: Jq?, dq: Dq?, ih: Ih?, nh: Nh?, wp: Wp?, th: th?, hi: hi?, ph: Ph?, fi: Fi?) {
        this.first = jq
        this.second = dq
        this.third = ih
        this.fourth = nh
        this.fifth = wp
        this.sixth = th
        this.seventh = hi
        this.eighth = ph
        this.ninth = fi
    }

    /**
     * Sets up the slots that clearCaches and removeFetchListener rely on. fourth is a plain object
     * used only as a lock, and fifth, sixth and seventh are empty maps, while eighth is an empty
     * list.
     */
    constructor(config: ClientConfig?, dataProvider: DataProvider?, uiHandler: Handler) {
        this.first = config
        this.second = uiHandler
        this.fourth = Any()
        this.fifth = LinkedHashMap<Any?, Any?>()
        this.sixth = LinkedHashMap<Any?, Any?>()
        this.eighth = ArrayList<Any?>()
        // The thread must be started before its looper is read, because HandlerThread returns no
        // looper until it runs. Work posted to the handler in third then runs on this background
        // thread, not on uiHandler.
        val handlerThread = HandlerThread("FetchNotificationsIO")
        handlerThread.start()
        this.third = Handler(handlerThread.looper)
        this.seventh = LinkedHashMap<Any?, Any?>()
        // ninth holds a FragmentController that gets this instance while the constructor is still
        // running.
        this.ninth = FragmentController(this, 0)
    }

    /**
     * Every slot except eighth and ninth is required. Example: if second and fifth are null, s
     * becomes " processName pss" and the message reads "Missing required properties: processName
     * pss".
     */
    fun buildProcessInfo(): ProcessExitInfo {
        var s: String
        if (first == null) {
            s = " pid"
        } else {
            s = ""
        }
        if (second == null) {
            s += " processName"
        }
        if (third == null) {
            s = StringUtil.concat(s, " reasonCode")
        }
        if (fourth == null) {
            s = StringUtil.concat(s, " importance")
        }
        if (fifth == null) {
            s = StringUtil.concat(s, " pss")
        }
        if (sixth == null) {
            s = StringUtil.concat(s, " rss")
        }
        if (seventh == null) {
            s = StringUtil.concat(s, " timestamp")
        }
        if (s.isEmpty()) {
            return ProcessExitInfo(
                first as Int?,
                second as String?,
                third as Int?,
                fourth as Int?,
                fifth as Long?,
                sixth as Long?,
                seventh as Long?,
                eighth as String?,
                ninth as ExitDetails?
            )
        }
        // Any missing slot blocks the build, so a partly filled builder never yields a
        // ProcessExitInfo.
        throw IllegalStateException("Missing required properties:" + s)
    }

    /**
     * Every slot is required here, ninth included. Names of missing slots are appended in slot
     * order, and an empty list means everything is set.
     */
    fun buildDeviceInfo(): DeviceInfo {
        var s: String
        if (first == null) {
            s = " arch"
        } else {
            s = ""
        }
        if (second == null) {
            s += " model"
        }
        if (third == null) {
            s = StringUtil.concat(s, " cores")
        }
        if (fourth == null) {
            s = StringUtil.concat(s, " ram")
        }
        if (fifth == null) {
            s = StringUtil.concat(s, " diskSpace")
        }
        if (sixth == null) {
            s = StringUtil.concat(s, " simulator")
        }
        if (seventh == null) {
            s = StringUtil.concat(s, " state")
        }
        if (eighth == null) {
            s = StringUtil.concat(s, " manufacturer")
        }
        if (ninth == null) {
            s = StringUtil.concat(s, " modelClass")
        }
        if (s.isEmpty()) {
            return DeviceInfo(
                first as Int?,
                second as String?,
                third as Int?,
                fourth as Long?,
                fifth as Long?,
                sixth as Boolean?,
                seventh as Int?,
                eighth as String?,
                ninth as String?
            )
        }
        throw IllegalStateException("Missing required properties:" + s)
    }

    /**
     * All four collections are cleared under the same lock that removeFetchListener takes. A
     * caller holding that lock therefore sees either all of them filled or all of them empty.
     */
    fun clearCaches() {
        synchronized(fourth!!) {
            (fifth as LinkedHashMap<*, *>).clear()
            (sixth as LinkedHashMap<*, *>).clear()
            (eighth as ArrayList<*>).clear()
            (seventh as LinkedHashMap<*, *>).clear()
        }
    }

    /**
     * Returns null in four cases: the skip check on flag 2 matches, no cached JSON exists, the
     * settings have expired, or any step throws. Levels 3 and 2 are Android's DEBUG and VERBOSE.
     */
    fun getCachedSettings(cacheBehavior: Int): Settings? {
        val settings: Settings = try {
            if (CompatUtil.matches(2, cacheBehavior)) {
                return null
            }
            val jsonObject = (fifth as SettingsFileStore).readCachedSettings()
            if (jsonObject == null) {
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "No cached settings data found.", null)
                }
                return null
            }
            val loaded = (third as SettingsParser).parse(jsonObject)
            logSettings("Loaded cached settings: ", jsonObject)
            val currentTimeMillis = System.currentTimeMillis()
            // Expiry is ignored when flag 3 matches cacheBehavior. Example: expiresAtMillis 1000
            // with the clock at 2000 returns null, unless that flag is set.
            if (!CompatUtil.matches(3, cacheBehavior) && loaded.expiresAtMillis < currentTimeMillis) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Cached settings have expired.", null)
                }
                return null
            }
            loaded
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", e)
            return null
        }
        try {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Returning cached settings.", null)
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", e)
        }
        return settings
    }

    /**
     * eighth must hold an AtomicReference here. The result is its current value, or null if none
     * is set.
     */
    fun getSettings(): Settings? = (eighth as AtomicReference<*>).get() as Settings?

    fun removeFetchListener(id: Int, fetchListener: FragmentController) {
        // fifth maps each id to a set of weak references. An unknown id does nothing, and only the
        // first reference whose referent equals fetchListener is removed.
        synchronized(fourth!!) {
            val set = (fifth as LinkedHashMap<Any?, Any?>)[id] as MutableSet<*>?
            val iter = set?.iterator()
            if (iter != null) {
                while (iter.hasNext()) {
                    val ref = iter.next() as WeakReference<*>
                    if (ref.get() == fetchListener) {
                        iter.remove()
                        break
                    }
                }
            }
        }
    }

    /**
     * The result starts as a copy of map, so map itself is not changed. Each key of map2 is
     * combined with the current value, which is null for a new key, using the merger registered
     * for it in second or the default E7_2.b. New keys are added after the existing ones.
     */
    fun mergeParams(map: LinkedHashMap<String?, String?>, map2: Map<String?, String?>): LinkedHashMap<String?, String?> {
        val linkedHashMap = LinkedHashMap(map)
        for ((key, value) in map2) {
            val current = linkedHashMap[key]
            val merger = (this.second as HashMap<String?, E7_2?>)[key] ?: E7_2.b
            linkedHashMap[key] = merger.a(current, value)
        }
        return linkedHashMap
    }

    /**
     * Candidate names in dq.a are tried in order under the instance lock. The first non-null
     * candidate whose check passes supplies the load, which is wrapped with a timeout of dq.R
     * milliseconds on the scheduled executor in second. When no candidate qualifies, the result
     * comes from Qs.A(Yl(3)) instead.
     */
    fun scheduleLoad(dq: Dq) {
        val future: PendingResult = synchronized(this) {
            val iterator = dq.a.iterator()
            var matched: Xm? = null
            while (iterator.hasNext()) {
                val str = iterator.next() as String
                val candidate = (this.third as Ng).a(dq.b, str)
                if (candidate != null && candidate.a(this.ninth as Jq, dq)) {
                    matched = candidate
                    break
                }
            }
            if (matched == null) {
                Qs.A(Yl(3))
            } else {
                val loading = matched.b(this.ninth as Jq, dq)
                Qs.M(loading, dq.R, TimeUnit.MILLISECONDS, this.second as ScheduledExecutorService)
            }
        }
        // These steps run outside the lock: fourth is told about the pending result, and a
        // listener is attached whose callback runs on the Executor held in first.
        val ds1 = fifth as ds
        (fourth as Ln).a(this.ninth as Jq, dq, future, ds1)
        val listener = uj(12, this, dq)
        val executor = first as Executor
        future.addListener(Kw(0, future, listener), executor)
    }

    /**
     * Builds a URI from the base string in third, adding each map entry as an encoded query
     * parameter. If writing to file is on, the line goes only to the file in ninth. Otherwise it
     * is pinged with the Context in fourth and the string in sixth.
     */
    fun writeCsiReport(map: LinkedHashMap<String?, String?>, g7: G7_2?) {
        val buildUpon = Uri.parse(third as String).buildUpon()
        for ((key, value) in map) {
            buildUpon.appendQueryParameter(key, value)
        }
        var uri = buildUpon.build().toString()
        // The it and blat values are appended as raw text after the URI is built, so the builder
        // does not encode them. Example: a base plus {a=1} with it "x" ends in "?a=1&it=x".
        if (g7 != null) {
            val blatParam = g7.E
            val itParam = g7.e
            val builder = StringBuilder(uri)
            if (!TextUtils.isEmpty(itParam)) {
                builder.append("&it=")
                builder.append(itParam)
            }
            if (!TextUtils.isEmpty(blatParam)) {
                builder.append("&blat=")
                builder.append(blatParam)
            }
            uri = builder.toString()
        }
        val writeToFile = (eighth as AtomicBoolean).get()
        if (writeToFile) {
            val file = ninth as File?
            if (file != null) {
                var fileOutputStream: FileOutputStream? = null
                try {
                    fileOutputStream = FileOutputStream(file, true)
                    fileOutputStream.write(uri.toByteArray())
                    // Byte 10 is a newline, so each report becomes one line, and the true flag on
                    // the stream appends to earlier lines.
                    fileOutputStream.write(10)
                } catch (e: IOException) {
                    SdkLog.logThrowable("CsiReporter: Cannot write to file: sdk_csi_data.txt.", e)
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close()
                        } catch (e: IOException) {
                            SdkLog.logThrowable("CsiReporter: Cannot close file: sdk_csi_data.txt.", e)
                        }
                    }
                }
                // This return comes after a write attempt, whether it succeeded or not, so no
                // network ping is sent when the file flag is on.
                return
            }
            // A null file in ninth with the flag on means the report is dropped, and the only
            // trace is this log line.
            SdkLog.log("CsiReporter: File doesn't exist. Cannot write CSI data to file.")
            return
        }
        val pingUtils = SdkComponents.instance.pingUtils
        UrlPinger(fourth as Context, sixth as String, uri, null).start()
    }

    companion object {

        @JvmStatic
        fun logSettings(str: String, jsonObject: JSONObject) {
            val message = CompatUtil.builderOf(str).append(jsonObject.toString()).toString()
            // The message is built before the level check. The JSON is written at DEBUG level
            // under the FirebaseCrashlytics tag only when that level is enabled.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
        }
    }
}
