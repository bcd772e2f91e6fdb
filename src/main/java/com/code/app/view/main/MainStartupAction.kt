/*
 * Runs one of three startup actions on a MainActivity, chosen by an integer code when the object
 * is invoked as a no-argument function. Code 0 opens the app's store listing, with a web fallback.
 * Code 1 copies cached ad values into the ad settings and then starts fetchAppConfig, which leads
 * to refreshAdViews and loadAdConfig. Any other code does one-time first-launch setup: it records
 * the first open in preferences and hands download_config.json to a task with a
 * DownloadConfigUpdater callback. The activity is held for the object's lifetime and supplies the
 * ad manager, preferences and context that each branch uses.
 */
package com.code.app.view.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.e_2
import com.code.app.R
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.manager.DownloadConfigUpdater
import java.io.File
import kotlinx.coroutines.launch
import logging.RxLogger
import app.purchase.ContentSelectorCache
import tasks.ConfigFileTask as ContentSelector

/**
 * Because it implements () -> Unit, an instance can be passed wherever a no-argument callback is
 * expected.
 */
class MainStartupAction(val activity: MainActivity, val actionType: Int) : () -> Unit {

    override fun invoke() {
        when (actionType) {
            0 -> {
                // open this app's Play Store page, falling back to the web page
                val uri = Uri.parse("market://details?id=com.downloader.videodownloader.imagedownload.filedownloader")
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // NO_HISTORY keeps the store page out of the back stack once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task each
                    // time.
                    addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
                // ActivityNotFoundException means nothing handles the market scheme, so the same
                // listing is opened through its https URL without the flags above.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader")
                    ))
                }
            }
            1 -> {
                // apply the feed ad settings and fetch the app config
                if (activity.adManager.get().isEnabled(false)) {
                    val config = ContentSelectorCache.currentConfig
                    // Six cached values are copied onto the ad settings one field by one field,
                    // before the config fetch starts, so they are in place when refreshAdViews
                    // runs.
                    activity.adManager.get().adSettings.get().apply {
                        this.isLoading = config.adFeedBigMedia
                        this.adShownCount = config.adFeedFirstItem
                        this.adLimit = config.adFeedRotateNumber
                        this.isPaused = config.adCollapsibleBanner
                        this.isReady = config.adCollapsibleSessionManaged
                        this.lastShownTime = config.adCollapsibleSessionManagedTimeout
                    }

                    // fetchAppConfig is a suspend function, so it is launched in the activity's
                    // lifecycle scope, which is cancelled when the activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.fetchAppConfig()
                    }
                }
            }
            else -> {
                // first launch setup
                val prefs = activity.preferences.get()
                // The default of true makes a missing key count as a first open; the flag is
                // written false at once, so this branch does its work only once per install.
                if (prefs.getBoolean("key_first_open", true)) {
                    activity.preferences.get().edit()
                        .putBoolean("key_first_open", false)
                        .putBoolean(activity.getString(R.string.settings_key_show_rate_app), false)
                        .apply()

                    // process download_config.json in a background task
                    val glideComponent = e_2.h(activity)
                    // The preferences are already written at this point, so if this lookup or the
                    // provider returns null, config processing is skipped and is not retried on a
                    // later launch.
                    glideComponent?.let {
                        it.appComponent().downloadManagerProvider().get()?.let { manager ->
                            val applicationContext = activity.applicationContext
                            val preferences = activity.preferences.get()
                            val appContext = applicationContext.applicationContext
                            // The config file lives in the app's internal files directory.
                            val configFile = File(applicationContext.filesDir, "download_config.json")
                            val resources = applicationContext.resources
                            // The callback needs the manager as a DownloadClient, so the
                            // provider's result is cast before the task is built.
                            val callback = DownloadConfigUpdater(resources, preferences, appContext, manager as DownloadClient)
                            val task = ContentSelector()
                            // The callback is attached before execute so that it is in place when
                            // the task delivers its result.
                            task.callback = callback
                            task.execute(configFile)
                            RxLogger.instance.g()
                        }
                    }
                }
            }
        }
    }
}
