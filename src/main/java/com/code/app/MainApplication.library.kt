package com.code.app

import K3.o_2
import android.app.ActivityManager
import android.content.Context
import android.util.Log
import androidx.lifecycle.S_2
import androidx.work.impl.y_2
import app.activity.ActivityCallbacks
import app.mirevel.ResumeAdLifecycleObserver
import app.bootstrap.ConfigFetchListener
import app.bootstrap.ConfigUpdateHandler
import app.bootstrap.CrashHandler
import app.bootstrap.RxErrorConsumer
import app.callbacks.InstallationIdListener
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

/**
 * Library code moved out of MainApplication.onCreate unchanged: the R8-inlined internals of Firebase
 * (app init, installations, Crashlytics, Remote Config defaults/fetch/realtime), OneSignal, the
 * native libraries and the process-lifecycle wiring. Out of the build (tools/out.txt): the app runs
 * the same steps through the served stand-ins in MainApplication.kt.
 */
internal fun MainApplication.onCreateLibraryInternals(defaultConfig: HashMap<String, String>) {
        // global RxJava error handler
        eb.d_2.a = RxErrorConsumer.INSTANCE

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

        // (the defaults XML is read in MainApplication.kt; defaultConfig is that map)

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
