/*
 * Turns notification button broadcasts into commands for a short-lived DownloadClient. Pause-all
 * and stop-all both pause everything, resume-all resumes, and retry targets the id in the
 * "download_id" extra. The download worker is enqueued before any command, and the client is
 * released at the end whatever the action was.
 */
package com.code.app.downloader.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import commands.PauseAllCommand
import commands.ResumeAllCommand
import commands.RetryDownloadCommand
import app.support.StorageUtils
import com.code.app.downloader.DownloadClient

class DownloadNotificationControlReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action returns here, before a client is created or the worker is
        // enqueued.
        val action = intent.action ?: return
        val ctx = context.applicationContext
        val client = DownloadClient(ctx)
        StorageUtils.enqueueDownloadWorker(ctx)
        when (action) {
            "download_action_pause_all", "download_action_stop_all" -> {
                client.dispatchCommand(PauseAllCommand())
            }
            "download_action_resume_all" -> {
                client.dispatchCommand(ResumeAllCommand())
            }
            "download_action_retry" -> {
                // If the extra is missing, the id is 0.
                val downloadId = intent.getIntExtra("download_id", 0)
                client.dispatchCommand(RetryDownloadCommand(downloadId))
            }
        }
        client.release()
    }
}
