/*
 * Reads a DownloadConfig from one JSON file with Gson on a worker thread and passes the result
 * once to a callback on the main thread.
 */
package tasks

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.code.app.downloader.model.DownloadConfig
import com.google.gson.Gson
import java.io.File
import logging.RxLogger

/** Reads the downloader settings (download_config.json) off the main thread; null when there are none. */
@SuppressLint("StaticFieldLeak")
class ConfigFileTask : AsyncTask<File, Unit, DownloadConfig?>() {
    var callback: ((DownloadConfig?) -> Unit)? = null

    override fun doInBackground(vararg files: File): DownloadConfig? {
        // Only the first file passed to execute is read; passing none throws.
        val file = files[0]
        // A missing file and unreadable JSON both give null; only the second is logged.
        if (!file.exists()) return null
        return try {
            file.reader().use { Gson().fromJson(it, DownloadConfig::class.java) }
        } catch (e: Throwable) {
            RxLogger.logError(e)
            null
        }
    }

    override fun onPostExecute(result: DownloadConfig?) {
        callback?.invoke(result)
        callback = null
    }
}
