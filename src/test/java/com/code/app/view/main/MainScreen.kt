package com.code.app.view.main

import android.content.Intent
import android.os.Looper
import com.code.app.R
import com.code.app.view.more.MoreTabFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test helper: starts MainActivity as Android does (launch intent unless one is given) and waits for its screen. */
object MainScreen {
    /** The config (JSON of AppConfig) the remote config serves from now on, as a fetch brings it. */
    fun serveConfig(json: String) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("app_configs" to json))
        FirebaseRemoteConfig.getInstance().activate()
    }

    fun start(intent: Intent? = null): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent?.setComponent(launch.component) ?: launch).setup()
        waitFor("the download list") { controller.get().supportFragmentManager.findFragmentByTag(app.getString(R.string.download)) != null }
        return controller
    }

    fun moreTab(activity: MainActivity): MoreTabFragment {
        val more = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as MoreTabFragment
        waitFor("the More menu") { more.adapter.itemCount > 0 }
        return more
    }

    /** Lets the main looper run (its clock moves [seconds] on) until [check] holds. */
    fun waitFor(what: String, seconds: Long = 3, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
