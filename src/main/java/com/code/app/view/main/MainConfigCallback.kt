package com.code.app.view.main

import androidx.fragment.app.Fragment
import com.code.app.R
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.more.MoreTabFragment
import com.code.domain.app.model.AppConfig

/**
 * Runs once the app config is loaded at start: kind 0 when no cached config existed (so the app is
 * initialized now), kind 1 when it was initialized from the cached one. It then applies the feed
 * ad settings, shows the download list and the More tab, and handles the launch intent.
 */
class MainConfigCallback(private val activity: MainActivity, private val kind: Int) : (AppConfig) -> Unit {

    override fun invoke(config: AppConfig) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (kind == 0) {
            activity.initializeApp()
        }
        MainStartupAction(activity, 1).invoke()

        val fragmentManager = activity.supportFragmentManager
        val tag = activity.getString(R.string.download)
        if (fragmentManager.findFragmentByTag(tag) == null) {
            val classLoader = Fragment::class.java.classLoader!!
            fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, fragmentManager.fragmentFactory.instantiate(classLoader, DownloadListFragment::class.java.name), tag)
                .replace(R.id.nav_host_fragment, fragmentManager.fragmentFactory.instantiate(classLoader, MoreTabFragment::class.java.name))
                .commitNowAllowingStateLoss()
        }

        // An update the config forces is offered before anything else.
        if (config.forceUpdate && config.forceUpdateVersion > APP_VERSION_CODE) {
            activity.showUpdateDialog()
        } else if (!activity.handleIncomingIntent(activity.intent)) {
            activity.showPromotion()
        }
    }

    companion object {
        const val APP_VERSION_CODE = 2509250
    }
}
