/*
 * Writes a DownloadConfig as JSON on a background thread, then has the listener dispatch the
 * pending command on the main thread. Listener and command are dropped after completion or
 * cancellation, so the task keeps them for one run at most.
 */
package com.code.app.downloader.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.model.DownloadConfig
import com.google.gson.Gson
import command.DownloadCommand
import logging.RxLogger
import java.io.File
import java.io.FileWriter

@SuppressLint("StaticFieldLeak")
class ConfigSaveTask(private val context: Context, private var listener: DownloadClient?, private var callback: DownloadCommand?) : AsyncTask<DownloadConfig, Unit, DownloadConfig>() {

    /**
     * Only the first config passed to execute is used, and calling with none throws. Write errors
     * are logged and the config is still returned, so the command is dispatched even when nothing
     * was saved.
     */
    override fun doInBackground(vararg downloadConfigs: DownloadConfig): DownloadConfig {
        val config = downloadConfigs[0]

        val gson = Gson()
        val file = File(context.filesDir, "download_config.json")
        var writer: FileWriter? = null
        try {
            // FileWriter truncates, so each run replaces the whole file.
            writer = FileWriter(file)
            gson.toJson(config, DownloadConfig::class.java, writer)
        } catch (ignored: Throwable) {
            RxLogger.logError(ignored)
        } finally {
            writer?.runCatching {
                flush()
                close()
            }?.onFailure { RxLogger.logError(it) }
        }

        return config
    }

    override fun onPostExecute(config: DownloadConfig) {
        // callback must be non-null whenever a listener was given.
        listener?.let { it.dispatchCommand(callback!!) }
        listener = null
        callback = null
    }

    override fun onCancelled(config: DownloadConfig) {
        onCancelled()
        listener = null
        callback = null
    }
}
