package com.code.app

import K3.o_2
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.lifecycle.S_2
import androidx.work.impl.y_2
import app.activity.ActivityCallbacks
import app.mirevel.ResumeAdLifecycleObserver
import app.base.BaseApplication
import app.bootstrap.ConfigFetchListener
import app.bootstrap.ConfigUpdateHandler
import app.bootstrap.CrashHandler
import app.bootstrap.RxErrorConsumer
import app.callbacks.InstallationIdListener
import app.content.ContentSelectorCache
import app.context.ContextHolder
import app.injection.AppComponent
import app.measurement2.RxLogger
import app.storage.TaskCleaner
import app.support.PreferencesProvider
import com.quatera.lib.AdManager
import com.code.app.downloader.DownloadClient
import com.code.app.view.main.reward.RewardManager
import com.code.data.utils.DataUtils
import com.code.domain.logic.model.AppAssets
import com.google.android.gms.common.api.internal.f0_2
import com.google.android.gms.internal.play_billing.l0_2
import java.io.IOException
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import y6.h_2

class MainApplication : BaseApplication() {

    lateinit var rewardManager: RewardManager
    lateinit var appAssets: AppAssets
    lateinit var rewardedAdLoader: PreferencesProvider
    lateinit var interstitialAdLoader: PreferencesProvider
    lateinit var adManager: AdManager
    lateinit var appInitializer: ContentSelectorCache
    lateinit var diComp: AppComponent
    lateinit var downloader: DownloadClient

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(l0_2.D(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        l0_2.D(this)
    }

    override fun onCreate() {
        super.onCreate()

        ContextHolder.attach(this)

        // The previous handler is read before the new one is installed so that CrashHandler
        // receives it; reading it afterwards would return CrashHandler itself.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(defaultExceptionHandler))

        // global RxJava error handler
        eb.d_2.a = RxErrorConsumer.INSTANCE

        // find the name of the current process
        var processName = ""
        // If no running process matches this pid, or the list is unavailable, processName stays
        // empty and the full initialization below runs.
        val myPid = android.os.Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null && manager.runningAppProcesses != null) {
            for (info in manager.runningAppProcesses) {
                if (info.pid == myPid) {
                    processName = info.processName
                }
            }
        }
        RxLogger.log(processName)

        // the downloader process gets no further initialization
        if (processName == "com.downloader.videodownloader.imagedownload.filedownloader:downloader") {
            // This return skips the native libraries, Firebase, OneSignal, the content sources,
            // the downloader start and the ad setup for this process.
            return
        }

        // initialize native library
        System.loadLibrary("sa")
        DataUtils.initialize()
        System.loadLibrary("native-lib")

        // initialize firebase
        try {
            // A null result throws here; the catch logs it and startup carries on.
            val options = h_2.a(this)!!
            y6.f_2.f(this, "[DEFAULT]", options)
            (y6.f_2.c().b(e7.d_2::class.java) as e7.c_2).c().l(InstallationIdListener(11, this, this))
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // initialize oneSignal
        try {
            (com.onesignal.d_2.a.value as com.onesignal.a_2)
                .initWithContext(this, "YOUR_ONESIGNAL_APP_ID")
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // get() is called only to create the instance.
        diComp.startupServiceProvider.get()

        // initialize content selector
        diComp.contentSelectorCacheProvider.get().initialize()

        // initialize content source
        getString(R.string.config_contentSelectorMapping).split(",").forEach {
            when (it) {
                "booyah", "triller", "nimotv", "reddit", "tiktok", "tumblr",
                "kick", "snackvideo", "imgur", "omlet" -> diComp.webSourceProvider.get()
                "twitter" -> diComp.twitterSourceProvider.get()
                "twitch" -> diComp.twitchSourceProvider.get()
                "pinterest" -> diComp.pinterestSourceProvider.get()
                "instagram" -> diComp.instagramSourceProvider.get()
                "facebook" -> diComp.facebookSourceProvider.get()
            }
        }

        // crashlytics
        try {
            val crashlytics = y6.f_2.c().b(H6.c_2::class.java)
                ?: throw NullPointerException("FirebaseCrashlytics component is not present.")
            crashlytics.a()
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // remote config with a minimum fetch interval of one hour
        val remoteConfig = y6.f_2.c().b(o7.l_2::class.java).c()
        val settingsBuilder = o_2()
        // 3600 seconds is one hour. The value is then copied into a second settings object.
        settingsBuilder.a = 3600L
        val configSettings = o_2()
        configSettings.a = settingsBuilder.a
        com.bumptech.glide.d_2.c(remoteConfig.c, y_2(2, remoteConfig, configSettings))

        // read the defaults from the bundled XML
        val context = remoteConfig.a
        val defaultConfig = HashMap<String, String>()
        try {
            val resources = context.resources
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML.")
            } else {
                val xml = resources.getXml(R.xml.remote_config_defaults)
                var eventType = xml.eventType
                var tagName: String? = null
                var key: String? = null
                var value: String? = null
                // tagName is set on each start tag and cleared on every end tag, so text is
                // captured only inside key or value tags.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An entry is stored only at its closing tag, once both key and value are
                        // seen. A repeated key overwrites the earlier value.
                        if (xml.name == "entry") {
                            if (key != null && value != null) {
                                defaultConfig[key] = value
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag.")
                            }
                            // The reset keeps a key or value from carrying over into the next
                            // entry.
                            key = null
                            value = null
                        }
                        tagName = null
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        when (tagName) {
                            "key" -> key = xml.text
                            "value" -> value = xml.text
                            else -> Log.w("FirebaseRemoteConfig",
                                "Encountered an unexpected tag while parsing the defaults XML.")
                        }
                    }
                    eventType = xml.next()
                }
            }
        } catch (e: XmlPullParserException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        }

        // On a JSONException the container is null, and setting the defaults below is skipped.
        val defaultsContainer = try {
            val containerBuilder = p7.c_2.b()
            containerBuilder.e = JSONObject(defaultConfig as Map<*, *>)
            p7.c_2(
                containerBuilder.e as JSONObject?,
                containerBuilder.E as Date?,
                containerBuilder.F as JSONArray?,
                containerBuilder.G as JSONObject?,
                containerBuilder.c
            )
        } catch (e: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
            com.bumptech.glide.d_2.k(null)
            null
        }
        if (defaultsContainer != null) {
            remoteConfig.f.c(defaultsContainer).k(G6.k_2.INSTANCE, com.google.gson.internal.b_2(25))
        }

        // fetch and activate
        val fetchHandler = remoteConfig.g
        // The fallback p7.f_2.i is used when no interval has been stored.
        val minimumFetchInterval = fetchHandler.g.a.getLong("minimum_fetch_interval_in_seconds", p7.f_2.i)
        // The headers are copied, so adding the fetch-type header leaves fetchHandler.h unchanged.
        val customHeaders = HashMap(fetchHandler.h)
        customHeaders["X-Firebase-RC-Fetch-Type"] = p7.e_2.BASE.a() + "/1"
        fetchHandler.e.b().f(fetchHandler.c, A3.j(fetchHandler, minimumFetchInterval, customHeaders))
            .k(G6.k_2.INSTANCE, com.google.gson.internal.b_2(26))
            .k(remoteConfig.c, o7.c_2(remoteConfig))
            .l(ConfigFetchListener(this, 0))

        // add configuration updates listener
        val configUpdateListener = ConfigUpdateHandler(remoteConfig, this)
        val realtimeHandler = remoteConfig.j
        // Adding the listener and calling d() share one lock on realtimeHandler. The set ignores a
        // listener that is already present.
        synchronized(realtimeHandler) {
            val listeners = realtimeHandler.e as LinkedHashSet<Any?>
            listeners.add(configUpdateListener)
            realtimeHandler.d()
        }

        // Stored tasks are cleaned up before the downloader starts.
        TaskCleaner.cleanUp(downloader.taskStore)
        downloader.start()

        // resume ads bound to the process lifecycle
        val resumeAdController = adManager.resumeAdController().get()
        val lifecycle = S_2.K.H
        val adListener = f0_2(this as Any)
        // The listener is set before the activity callbacks and the lifecycle observer are
        // registered, since both are handed this controller.
        resumeAdController.listener = adListener
        resumeAdController.application.registerActivityLifecycleCallbacks(ActivityCallbacks(resumeAdController, 3))
        lifecycle.a(ResumeAdLifecycleObserver(resumeAdController))
    }

    companion object {
        const val FLAG_NONE = 0

        init {
            // These properties are set in the companion initializer, which runs when the class is
            // initialized and so before onCreate. 3600000 ms and 3600 s are both one hour.
            System.setProperty("rx.scheduler.jdk6.purge-frequency-millis", "3600000")
            System.setProperty("rx2.purge-period-seconds", "3600")
            System.setProperty("rx3.purge-period-seconds", "3600")
        }
    }

}
