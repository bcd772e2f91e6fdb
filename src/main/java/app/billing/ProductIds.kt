package app.billing

/** The subscription product ids (the one-time remove-ads id is written where it is used). */
object ProductIds {
    const val SUB_MONTHLY = "com.downloader.videodownloader.imagedownload.filedownloader.sub_monthly"
    const val SUB_YEARLY = "com.downloader.videodownloader.imagedownload.filedownloader.sub_yearly"
}
