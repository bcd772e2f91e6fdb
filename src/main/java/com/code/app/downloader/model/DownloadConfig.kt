/*
 * Mutable holder for the downloader's settings. Its defaults are: notifications on, light and
 * vibration off, no parallel mode, any network, and three concurrent downloads.
 */
package com.code.app.downloader.model

/**
 * Downloader settings, kept as JSON in files/download_config.json.
 */
class DownloadConfig {
    var isNotificationEnabled: Boolean = true
    var isFailureNotifyEnabled: Boolean = true
    var soundUri: String? = null
    var failedSoundUri: String? = null
    var isLightEnabled: Boolean = false
    var isVibrateEnabled: Boolean = false
    var isParallelDownload: Boolean = false
    var downloadFolder: String = ""
    var isWifiOnly: Boolean = false
    /**
     * Default limit of three downloads running at once.
     */
    var maxConcurrent: Int = 3
}
