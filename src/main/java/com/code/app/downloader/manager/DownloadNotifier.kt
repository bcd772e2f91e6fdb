/*
 * Builds and posts download notifications: a per-download failure notice with a retry action, a
 * per-download completion notice that opens the app on that item, and one summary with pause-all
 * and resume-all actions. Each kind goes through buildNotification. On Android O and later it
 * registers a channel named after the kind, and it picks icons and applies sound, vibration and a
 * blue light that callers may recolor. Failure and completion notices use the download id as
 * notification id, so for one download the later replaces the earlier. Action buttons send
 * broadcasts to DownloadNotificationControlReceiver.
 */
package com.code.app.downloader.manager

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.R
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import logging.RxLogger
import java.util.Locale

object DownloadNotifier {

    fun createLaunchPendingIntent(context: Context): PendingIntent {
        // The double bang requires the package to have a launcher activity; without one this
        // throws.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.action = "action_download_list"
        // On Android 12 and later a PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE there; request code 0 with an equal intent yields the same PendingIntent
        // each time.
        return PendingIntent.getActivity(context, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    fun showFailedNotification(context: Context, downloadConfig: DownloadConfig, update: DownloadUpdate) {
        // Both the global notification switch and the failure switch must be on.
        if (!downloadConfig.isNotificationEnabled || !downloadConfig.isFailureNotifyEnabled) {
            return
        }

        val title = context.getString(R.string.download_failed)
        val builder = buildNotification(context, downloadConfig, false, title, update.downloadTitle,
                true, downloadConfig.failedSoundUri, null, createLaunchPendingIntent(context), "download_fail")

        // Set after buildNotification, so red replaces the blue light it applied.
        if (downloadConfig.isLightEnabled) {
            builder.setLights(Color.RED, 500, 500)
        }

        val notificationId = update.downloadId
        val action = context.getString(R.string.retry)
        val downloadId = update.downloadId
        val intent = Intent("download_action_retry")
        // Android ignores extras when matching PendingIntents but compares the type, so a
        // per-download type keeps retry intents for different downloads apart despite the shared
        // request code 0.
        intent.type = downloadId.toString()
        intent.putExtra("download_id", downloadId)
        intent.putExtra("notification_id", notificationId)
        intent.setClass(context, DownloadNotificationControlReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        builder.addAction(R.drawable.ic_retry, action, pendingIntent)

        NotificationManagerCompat.from(context).notify(notificationId, builder.build())
    }

    fun showSummaryNotification(context: Context, downloadConfig: DownloadConfig, updateSnapshot: List<DownloadUpdate>) {
        if (updateSnapshot.isEmpty()) {
            return
        }

        // Every update counts toward size and the byte sums; statuses other than the four below
        // only raise size.
        val size = updateSnapshot.size
        var activeCount = 0
        var queuedCount = 0
        var pausedCount = 0
        var downloadingCount = 0
        var errorCount = 0
        var downloadedBytes = 0L
        var totalSize = 0L
        for (update in updateSnapshot) {
            downloadedBytes += update.downloadedBytes
            totalSize += update.totalSize
            if (update.status == DownloadStatus.QUEUED) {
                queuedCount += 1
            } else if (update.status == DownloadStatus.DOWNLOADING) {
                downloadingCount += 1
            } else if (update.status == DownloadStatus.PAUSED) {
                pausedCount += 1
            } else if (update.status == DownloadStatus.ERROR) {
                errorCount += 1
            }
        }
        // Only downloading items make the summary ongoing; queued or paused ones alone leave it
        // dismissable.
        activeCount += downloadingCount
        val s = context.getString(R.string.summary_notification_text, size, queuedCount, pausedCount, downloadingCount, errorCount,
                if (totalSize <= 0) "" else String.format(Locale.US, "%s / %s", FileNameUtils.formatFileSize(downloadedBytes), FileNameUtils.formatFileSize(totalSize)))

        // Progress is in thousandths to match the maximum of 1000: 3,000,000 of 12,000,000 bytes
        // gives 3,000,000 * 1000 / 12,000,000 = 250.
        val notification = createSummaryNotification(context, downloadConfig, activeCount > 0, s, if (totalSize <= 0) 0 else ((downloadedBytes * 1000).toDouble() / totalSize).toInt())
        // A fixed id means each call replaces the previous summary instead of adding another.
        NotificationManagerCompat.from(context).notify(3495, notification)
    }

    fun createSummaryNotification(context: Context, downloadConfig: DownloadConfig, status: Boolean, body: String, progress: Int): Notification {
        val downloadsInProgress = context.getString(R.string.downloads_in_progress)
        val builder = buildNotification(context, downloadConfig, status, downloadsInProgress, body,
                false, null, null, createLaunchPendingIntent(context), "download_summary")
        // Determinate bar on a 0 to 1000 scale, filled from the per-mille value computed by the
        // caller.
        builder.setProgress(1000, progress, false)

        var s = context.getString(R.string.pause_all)
        var intent = Intent("download_action_pause_all")
        intent.setClass(context, DownloadNotificationControlReceiver::class.java)
        var pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        builder.addAction(R.drawable.ic_pause, s, pendingIntent)

        s = context.getString(R.string.resume_all)
        intent = Intent("download_action_resume_all")
        intent.setClass(context, DownloadNotificationControlReceiver::class.java)
        // Same request code as pause-all, but the different action keeps the two PendingIntents
        // distinct.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        builder.addAction(R.drawable.ic_retry, s, pendingIntent)

        return builder.build()
    }

    fun showCompletedNotification(context: Context, config: DownloadConfig, update: DownloadUpdate,
                                  contextTitle: String?, title: String?, largeIcon: Bitmap?) {
        val soundUri = config.soundUri
        val downloadUid = update.downloadUid
        val downloadGroupUid = update.downloadGroupUid
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.action = "action_download_completed"
        // The uid as type keeps completion intents for different downloads apart, since every one
        // uses the same request code.
        intent.type = downloadUid
        intent.putExtra("data_item_id", downloadUid)
        intent.putExtra("data_collection_id", downloadGroupUid)
        val pendingIntent = PendingIntent.getActivity(context, -72159235, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)

        val builder = buildNotification(context, config, false, contextTitle, title,
                true, soundUri, largeIcon, pendingIntent, "download_complete")

        if (config.isLightEnabled) {
            // Overrides the blue light set by buildNotification.
            builder.setLights(Color.MAGENTA, 500, 500)
        }

        val notificationId = update.downloadId
        NotificationManagerCompat.from(context).notify(notificationId, builder.build())
    }

    fun buildNotification(context: Context, config: DownloadConfig, ongoing: Boolean, contextTitle: String?,
                          title: String?, withSound: Boolean, soundUri: String?, icon: Bitmap?,
                          pendingIntent: PendingIntent?, channelId: String): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so repeating this for
            // every notification keeps one channel per kind.
            val name = context.getString(when (channelId) {
                "download_fail" -> R.string.download_failed
                "download_summary" -> R.string.downloads_in_progress
                else -> R.string.app_name
            })
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(name).build())
        }
        val builder = NotificationCompat.Builder(context, channelId)

        try {
            // getIdentifier returns 0 when the app has no drawable of that name.
            val notificationIconId: Int = try {
                val packageName = context.packageName
                context.resources.getIdentifier("ic_stat_onesignal_default", "drawable", packageName)
            } catch (ignored: Exception) {
                RxLogger.logError(ignored)
                0
            }

            // With id 0, getDrawable throws, which lands in the outer catch and falls back to
            // ic_download just as the null check would.
            val drawable = ContextCompat.getDrawable(context, notificationIconId)
            if (notificationIconId != 0 && drawable != null) {
                builder.setSmallIcon(notificationIconId)
            } else {
                builder.setSmallIcon(R.drawable.ic_download)
            }
        } catch (ignored: Throwable) {
            RxLogger.logError(ignored)
            builder.setSmallIcon(R.drawable.ic_download)
        }

        try {
            val largeNotificationIconId: Int = try {
                val packageName = context.packageName
                context.resources.getIdentifier("ic_launcher", "drawable", packageName)
            } catch (ignored: Exception) {
                RxLogger.logError(ignored)
                0
            }

            // If this throws, the catch tries ic_download; if that also throws, no large icon is
            // set and the notification is still built.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeNotificationIconId))
        } catch (ignored: Throwable) {
            RxLogger.logError(ignored)
            try {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_download))
            } catch (ignored2: Throwable) {
                RxLogger.logError(ignored2)
            }
        }

        builder.setChannelId(channelId)
        builder.setContentTitle(contextTitle)
        builder.setContentText(title)
        // Grouping by channel id keeps notifications of one kind together.
        builder.setGroup(channelId)
        // Updates to a notification already shown, such as repeated summaries, don't alert again.
        builder.setOnlyAlertOnce(true)
        builder.setContentIntent(pendingIntent)
        builder.setOngoing(ongoing)
        // Ongoing notices can't be swiped away; the others disappear when tapped.
        builder.setAutoCancel(!ongoing)

        // A given picture switches to an expanded big-picture view carrying the same title and
        // text.
        if (icon != null) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            bigPictureStyle.bigPicture(icon)
            bigPictureStyle.setBigContentTitle(contextTitle)
            bigPictureStyle.setSummaryText(title)
            builder.setStyle(bigPictureStyle)
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        // From Android O on, sound, vibration and lights come from the channel, so these builder
        // settings only take effect on older versions.
        if (withSound) {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // A null or empty soundUri falls back to the default notification sound.
            val resolvedUri = if (TextUtils.isEmpty(soundUri)) uri else Uri.parse(soundUri)
            builder.setSound(resolvedUri)
            if (config.isVibrateEnabled) {
                // Pattern alternates off and on in milliseconds: no delay, 500 on, 500 off, 300
                // on, 150 off.
                builder.setVibrate(longArrayOf(0, 500, 500, 300, 150))
            }
        } else {
            builder.setSound(null)
        }

        if (config.isLightEnabled) {
            builder.setLights(Color.BLUE, 500, 500)
        }

        return builder
    }
}
