package callback

/** A screen that hosts the download dialog's results (marker of the main screen). */
interface DownloadCallback
