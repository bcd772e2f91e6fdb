/*
 * Prepares the application process at startup. It installs crash and RxJava error handlers, works
 * out which process it is running in, and stops early in the separate downloader process. In the
 * main process it loads native libraries, starts Firebase and push messaging, and forces
 * construction of the content services and sources. It then configures remote config with defaults
 * read from a bundled XML, starts the downloader and binds the resume-ad controller to the process
 * lifecycle. The lateinit fields diComp, downloader and adManager must be assigned before onCreate
 * reads them, because reading an unassigned one throws UninitializedPropertyAccessException.
 */
package com.code.app

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import app.activity.ActivityCallbacks
import com.quatera.lib.controller.AppOpenInitializeObserver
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
import com.google.android.gms.internal.play_billing.l0_2
import java.io.IOException
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.onesignal.OneSignal
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import nativelib.NativeLibraries
import android.content.SharedPreferences
import app.interactor.ServiceRegistry
import app.mirevel.ResumeAdController

/**
 * Application subclass whose onCreate runs once in every process of the app, which is why it
 * checks the process name before doing any work.
 */
class MainApplication : BaseApplication() {

    lateinit var rewardManager: RewardManager
    lateinit var appAssets: AppAssets
    lateinit var rewardedAdLoader: PreferencesProvider
    lateinit var interstitialAdLoader: PreferencesProvider

    /** The service registry (injected as rewardedAdLoader). */
    @Suppress("UNCHECKED_CAST")
    val socialInteractor: dagger.Lazy<ServiceRegistry>
        get() = rewardedAdLoader as dagger.Lazy<ServiceRegistry>

    /** The default preferences (injected as interstitialAdLoader). */
    @Suppress("UNCHECKED_CAST")
    val preferences: dagger.Lazy<SharedPreferences>
        get() = interstitialAdLoader as dagger.Lazy<SharedPreferences>
    lateinit var adManager: AdManager
    lateinit var appInitializer: ContentSelectorCache
    /**
     * Supplies the providers used in onCreate. Each get() there discards its result, so the calls
     * only make the component create or fetch those instances.
     */
    lateinit var diComp: AppComponent
    lateinit var downloader: DownloadClient

    /**
     * The superclass stores the context returned by l0_2.D, not base itself.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(l0_2.D(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Called again with the application after each configuration change; its return value is
        // ignored.
        l0_2.D(this)
    }

    override fun onCreate() {
        super.onCreate()

        ContextHolder.attach(this)

        // The current handler is read before it is replaced so that CrashHandler receives it;
        // reading it after the set would return the CrashHandler itself.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(defaultExceptionHandler))

        // global RxJava error handler
        RxJavaPlugins.setErrorHandler(RxErrorConsumer)

        // find the name of the current process
        var processName = ""
        // Matches this PID against the running processes. If ActivityManager is missing or no
        // entry matches, processName stays empty, which never equals the downloader name, so full
        // initialization runs.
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
            // Returning here skips everything below in that process, including the native
            // libraries, Firebase and the downloader start.
            return
        }

        // initialize native library
        NativeLibraries.loadLibrary("sa")
        DataUtils.initialize()
        NativeLibraries.loadLibrary("native-lib")

        // initialize firebase
        try {
            // fromResource returns null when the resources hold no Firebase values; the !! turns
            // that into an exception that the catch below logs, so startup continues without
            // Firebase.
            val options = FirebaseOptions.fromResource(this)!!
            // Using the name "[DEFAULT]" makes this the default app, which is the one that the
            // parameterless getInstance() on the next line returns.
            FirebaseApp.initializeApp(this, options, "[DEFAULT]")
            FirebaseApp.getInstance().get(FirebaseInstallationsApi::class.java).id
                .addOnCompleteListener(InstallationIdListener(11, this, this))
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // initialize oneSignal
        try {
            // Any failure here is only logged, so push messaging setup cannot stop startup.
            OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID")
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // The result is discarded; the call only forces the service to be built.
        diComp.startupServiceProvider.get()

        // initialize content selector
        diComp.contentSelectorCacheProvider.get().initialize()

        // initialize content source
        getString(R.string.config_contentSelectorMapping).split(",").forEach {
            // The when has no else, so unknown names are skipped. Items are not trimmed, so
            // "tiktok, reddit" yields " reddit", which matches nothing. Many names map to the same
            // web source provider.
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
            val crashlytics = FirebaseCrashlytics.getInstance()
            // This turns collection on in code, whatever the manifest setting is.
            crashlytics.setCrashlyticsCollectionEnabled(true)
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }

        // remote config with a minimum fetch interval of one hour
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // 3600 seconds is one hour.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        // read the defaults from the bundled XML
        val context: Context = this
        // Receives one pair for each complete entry. For example,
        // <entry><key>a</key><value>1</value></entry> produces defaultConfig["a"] = "1".
        val defaultConfig = HashMap<String, String>()
        try {
            val resources = context.resources
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML.")
            } else {
                val xml = resources.getXml(R.xml.remote_config_defaults)
                try {
                    // tagName records the element whose text is being read. key and value collect
                    // the parts of the current entry until its closing tag.
                    var eventType = xml.eventType
                    var tagName: String? = null
                    var key: String? = null
                    var value: String? = null
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            tagName = xml.name
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // The pair is stored only when an entry closes. Both parts are then
                            // reset, so a missing key or value is never filled in from the
                            // previous entry.
                            if (xml.name == "entry") {
                                if (key != null && value != null) {
                                    defaultConfig[key] = value
                                } else {
                                    Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.")
                                }
                                key = null
                                value = null
                            }
                            // Cleared on every end tag, so text that follows a closing tag is not
                            // credited to the element that just ended.
                            tagName = null
                        } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                            // Text inside any element other than key or value logs a warning and
                            // is otherwise ignored.
                            when (tagName) {
                                "key" -> key = xml.text
                                "value" -> value = xml.text
                                else -> Log.w("FirebaseRemoteConfig",
                                    "Encountered an unexpected tag while parsing the defaults XML.")
                            }
                        }
                        eventType = xml.next()
                    }
                } finally {
                    // Runs even when parsing throws, so the parser is released on every path.
                    xml.close()
                }
            }
        } catch (e: XmlPullParserException) {
            // After a parse error the map keeps the entries completed before it, and those are
            // still applied below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
        }

        // Called even when the map is empty, for example when resources were null.
        remoteConfig.setDefaultsAsync(defaultConfig)

        // fetch and activate
        remoteConfig.fetchAndActivate().addOnCompleteListener(ConfigFetchListener(this, 0))

        // add configuration updates listener
        val configUpdateListener = ConfigUpdateHandler(remoteConfig, this)
        // Receives config updates pushed while the app runs, beyond the single fetch above.
        remoteConfig.addOnConfigUpdateListener(configUpdateListener)

        // Runs before start, so old task records are cleaned up before the downloader binds.
        TaskCleaner.cleanUp(downloader.taskStore)
        downloader.start()

        // resume ads bound to the process lifecycle
        val resumeAdController = adManager.openApp.get()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // The application is set before the activity callbacks and the lifecycle observer are
        // registered, since both are handed this controller.
        resumeAdController.gmsApi = this
        // The callbacks are registered on the controller's application object, which is assigned
        // just above.
        resumeAdController.application.registerActivityLifecycleCallbacks(ActivityCallbacks(resumeAdController, 3))
        lifecycle.addObserver(AppOpenInitializeObserver(resumeAdController))
    }

    companion object {
        const val FLAG_NONE = 0

        init {
            // 3600000 ms and 3600 s are both one hour, for the RxJava 1, 2 and 3 scheduler purge
            // settings. These are read when RxJava's scheduler classes load, and class
            // initialization sets them before the RxJava calls in onCreate.
            System.setProperty("rx.scheduler.jdk6.purge-frequency-millis", "3600000")
            System.setProperty("rx2.purge-period-seconds", "3600")
            System.setProperty("rx3.purge-period-seconds", "3600")
        }
    }

}

/** The downloader's store of background tasks (WorkManager's records of the download work). */
private val DownloadClient.taskStore: androidx.work.WorkManager
    get() = androidx.work.WorkManager.getInstance(context)

/** Starts the downloader: binds it to the download manager. */
private fun DownloadClient.start() = bind()
