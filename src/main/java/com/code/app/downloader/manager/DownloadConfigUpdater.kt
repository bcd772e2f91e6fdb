/*
 * Applies the user's download preferences to a DownloadConfig and saves it. invoke starts from the
 * stored config, or from a new one when null. It overwrites each field that has a usable
 * preference value and keeps the current value otherwise. The config then goes to ConfigSaveTask
 * together with a request for page 0, sorted by creation newest first, with status UNKNOWN and
 * file type -1.
 */
package com.code.app.downloader.manager

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import com.code.app.R
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.SortOrder
import command.DownloadCommand

/**
 * Puts the download settings of the preferences into the config read from download_config.json
 * (a new one when there was none), saves it and lets the client reload the list with it.
 */
class DownloadConfigUpdater(
    private val resources: Resources,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val client: DownloadClient
) : (DownloadConfig?) -> Unit {

    override fun invoke(stored: DownloadConfig?) {
        val config = stored ?: DownloadConfig()
        config.downloadFolder = string(R.string.settings_key_download_folder) ?: config.downloadFolder
        config.isNotificationEnabled = bool(R.string.settings_key_download_notification, config.isNotificationEnabled)
        config.isFailureNotifyEnabled = bool(R.string.settings_key_download_notification_failed, config.isFailureNotifyEnabled)
        config.isLightEnabled = bool(R.string.settings_key_download_notification_light, config.isLightEnabled)
        config.isVibrateEnabled = bool(R.string.settings_key_download_notification_vibrate, config.isVibrateEnabled)
        config.soundUri = string(R.string.settings_key_download_notification_sound) ?: config.soundUri
        config.failedSoundUri = string(R.string.settings_key_download_notification_failed_sound) ?: config.failedSoundUri
        config.isParallelDownload = bool(R.string.settings_key_download_parallel, config.isParallelDownload)
        config.isWifiOnly = bool(R.string.settings_key_download_wifi_only, config.isWifiOnly)
        // A stored value that is not a number, such as "abc", gives null from toIntOrNull and
        // keeps the old maxConcurrent.
        config.maxConcurrent = string(R.string.settings_key_download_max_concurrent)?.toIntOrNull() ?: config.maxConcurrent
        ConfigSaveTask(context, client, DownloadCommand.Page(0, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1)).execute(config)
    }

    /**
     * Reads through prefs.all, so a value of any stored type is turned into text, and a missing
     * key gives null.
     */
    private fun string(key: Int): String? = prefs.all[resources.getString(key)]?.toString()

    /**
     * A value stored under another type, such as the string "true", is not a Boolean, so the
     * default is returned.
     */
    private fun bool(key: Int, default: Boolean): Boolean = prefs.all[resources.getString(key)] as? Boolean ?: default
}
