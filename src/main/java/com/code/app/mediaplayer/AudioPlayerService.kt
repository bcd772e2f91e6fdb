/*
 * Keeps media playback alive as an Android service. onCreate builds a PlaybackManager, attaches a
 * listener and registers app-wide activity callbacks. Every playback event or activity resume then
 * runs acquireLocks, which holds a timed partial wake lock and, for http(s) playlists, a Wi-Fi
 * lock. startForegroundWork promotes the service with a notification and registers a screen on/off
 * receiver, but only once notificationId differs from the default 1543. On destroy, a player still
 * ready to play schedules a one-shot restart alarm; otherwise shutdownPlayer stops and releases
 * it, and teardown always frees locks, receiver and callbacks and clears player and instance.
 */
package com.code.app.mediaplayer

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import compat.ReceiverCompat
import foreground.ForegroundStarter
import logging.RxLogger
import app.media.MediaItemData
import app.playback.PlaybackConstants
import app.playback.PlaybackManager
import app.playback.ScreenStateReceiver
import app.playback.ServiceStateListener
import app.util2.Helpers

class AudioPlayerService : Service() {

    /**
     * Built lazily on its first access in onCreate. Each callback re-evaluates the locks, and a
     * new non-null item or the start of playback also re-runs foreground setup; shutdownPlayer
     * removes this same instance by equality.
     */
    val listener: Lazy<ServiceStateListener> = lazy {
        object : ServiceStateListener(this) {
            override fun onMediaItemTransition(item: MediaItemData?) {
                if (item != null) startForegroundWork()
                acquireLocks()
            }

            override fun onPlaybackStateChanged(state: Int) {
                acquireLocks()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) startForegroundWork()
                acquireLocks()
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                acquireLocks()
            }
        }
    }

    /**
     * Lazy so that registration in startForegroundWork and unregistration in teardown share one
     * receiver instance.
     */
    val screenReceiver = lazy { ScreenStateReceiver() }
    /**
     * Resuming any activity reacquires locks, while pausing one drops only the Wi-Fi lock and
     * leaves the wake lock in place; a failure there is reported instead of propagating into the
     * activity.
     */
    val activityCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) { acquireLocks() }
            override fun onActivityPaused(activity: Activity) {
                try {
                    releaseWifiLock()
                } catch (e: Throwable) {
                    RxLogger.report()
                }
            }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }

    companion object {
        /**
         * Set in onCreate and cleared in teardown, so it is null whenever no service has been
         * created or it has been torn down.
         */
        var instance: AudioPlayerService? = null
        /**
         * Mutable from outside; while it is 1543 or 0, startForegroundWork does nothing.
         */
        var notificationId = 1543
        var notification: Notification? = null
    }

    var wakeLock: PowerManager.WakeLock? = null
    var wifiLock: WifiManager.WifiLock? = null
    var player: PlaybackManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this

        val manager = PlaybackConstants.loadControl.create(this) as PlaybackManager
        manager.addListener(listener.value)
        player = manager

        startForegroundWork()
        // Registered on the application so resume and pause of every activity drive the locks;
        // teardown removes it.
        application.registerActivityLifecycleCallbacks(activityCallbacks)
        RxLogger.log()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxLogger.log()

        val p = player
        if (p != null && p.isReadyToPlay()) {
            // The player is still in use: schedule a restart of this service in three seconds.
            RxLogger.log()
            val restartIntent = Intent(applicationContext, AudioPlayerService::class.java)
            val am = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Android 12 and later require a PendingIntent to declare mutability, so
            // FLAG_IMMUTABLE is added there; FLAG_ONE_SHOT lets the intent be used once.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }
            val pending = PendingIntent.getService(applicationContext, 2212, restartIntent, flags)
            // RTC_WAKEUP with setAndAllowWhileIdle fires about 3000 ms from now even while the
            // device dozes; the player is not released on this path, but teardown below still
            // drops the reference.
            am.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 3000,
                pending,
            )
        } else {
            shutdownPlayer()
        }

        // Runs on both branches, so locks, receiver and callbacks are freed on every destroy.
        teardown()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        RxLogger.log()
        val p = player
        // Removing the task stops only a player that is not ready to play; a ready one keeps the
        // service running.
        if (p != null && !p.isReadyToPlay()) {
            shutdownPlayer()
            teardown()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundWork()
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this method again.
        return START_STICKY
    }

    fun shutdownPlayer() {
        // Leaves the foreground and removes its notification before the player stops, then calls
        // Helpers.notifyForeground for both the configured id and the default 1543.
        stopForeground(STOP_FOREGROUND_REMOVE)
        Helpers.notifyForeground(this, notificationId)
        Helpers.notifyForeground(this, 1543)

        val p = player
        if (p != null) {
            // Removes every registration equal to the lazy listener and then signals the change,
            // so no callback re-acquires locks while the player stops.
            val value = listener.value
            p.listeners.removeAll { it == value }
            p.notifyListenersChanged()
        }
        if (p != null) p.stopPlayback()
        if (p != null) p.release()
        RxLogger.log()
    }

    fun teardown() {
        try {
            // Throws when the receiver was never registered, for example while the id is still the
            // default. It was registered through the application context, so it is unregistered
            // there.
            applicationContext.unregisterReceiver(screenReceiver.value)
        } catch (e: Throwable) {
            RxLogger.report()
        }
        // releaseWakeLock also releases the Wi-Fi lock.
        releaseWakeLock()
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        player = null
        instance = null
    }

    fun startForegroundWork() {
        // A zero id maps to the default. For example, notificationId 7 promotes with id 7, while 0
        // or 1543 skips everything below, including the locks.
        val id = notificationId.let { if (it == 0) 1543 else it }
        // Only runs once a notification id other than the default one has been set.
        if (id != 1543) {
            try {
                // Android 10 and later go through ForegroundStarter, older versions through
                // Service.startForeground; a failure is reported and the receiver and locks are
                // still attempted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ForegroundStarter.startForeground(this, id, Helpers.buildNotification(this))
                } else {
                    startForeground(id, Helpers.buildNotification(this))
                }
                RxLogger.log()
            } catch (e: Throwable) {
                RxLogger.report()
            }
            try {
                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_SCREEN_OFF)
                }
                // Registered on the application context, matching where teardown unregisters it.
                val ctx: Context = applicationContext
                // 4 is the RECEIVER_NOT_EXPORTED flag
                ReceiverCompat.registerReceiver(ctx, screenReceiver.value, filter, 4)
            } catch (e: Throwable) {
                RxLogger.report()
            }
            acquireLocks()
        }
    }

    fun releaseWakeLock() {
        try {
            // Only a held lock is released and nulled; a timed lock that already expired stays
            // referenced and is replaced on the next acquireLocks.
            if (wakeLock != null && wakeLock!!.isHeld) {
                wakeLock!!.release()
                wakeLock = null
            }
        } catch (e: Throwable) {
            RxLogger.report()
        }
        releaseWifiLock()
    }

    fun releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock!!.isHeld) {
                wifiLock!!.release()
                wifiLock = null
            }
        } catch (e: Throwable) {
            RxLogger.report()
        }
    }

    fun acquireLocks() {
        val p = player
        if (p != null) {
            try {
                // A new lock is made only when none is held, so repeated events don't extend a
                // running timeout.
                if (wakeLock == null || !wakeLock!!.isHeld) {
                    val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.code.app.mediaplayer:wake_lock")
                    // The time left in the current item plus one minute. Duration 200000 at
                    // position 50000 gives 210000 ms, and no current player gives 60000 ms. A
                    // non-positive result, such as duration 0 at position 100000 (-40000), falls
                    // back to 180000 ms.
                    val remaining = (p.currentPlayer?.duration ?: 0L) -
                            (p.currentPlayer?.currentPosition ?: 0L) + 60_000L
                    val timeout = if (remaining > 0) remaining else 180_000L
                    wakeLock?.acquire(timeout)
                }
            } catch (e: Throwable) {
                RxLogger.report()
            }
        }
        try {
            val p2 = player
            if (p2 != null) {
                var hasRemote = false
                // Scans a list copy of the playlist; items without a scheme are skipped, and the
                // case-sensitive prefix matches both http and https.
                for (item in p2.playlist.toList()) {
                    val scheme = item.uri.scheme ?: continue
                    if (scheme.startsWith("http", ignoreCase = false)) {
                        hasRemote = true
                        break
                    }
                }
                // The high-performance Wi-Fi lock is held only while some item is remote; a fully
                // local playlist or a missing player releases it.
                if (hasRemote) {
                    if (wifiLock == null || !wifiLock!!.isHeld) {
                        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.code.app.mediaplayer:wifi_lock")
                        wifiLock?.acquire()
                    }
                } else {
                    releaseWifiLock()
                }
            } else {
                releaseWifiLock()
            }
        } catch (e: Throwable) {
            RxLogger.report()
        }
    }

    /**
     * Returns the entry whose pid matches this process, or null when none matches, the list is
     * null, or the lookup throws.
     */
    fun getCurrentProcessInfo(): ActivityManager.RunningAppProcessInfo? {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            val pid = Process.myPid()
            val processes = am.runningAppProcesses ?: emptyList()
            for (p in processes) {
                if (p.pid == pid) return p
            }
        } catch (e: Throwable) {
            RxLogger.report()
        }
        return null
    }

    /* The names the player files call the service's members by. */
    fun getProcessInfo(): ActivityManager.RunningAppProcessInfo? = getCurrentProcessInfo()

    fun runningAppProcessInfo(): ActivityManager.RunningAppProcessInfo? = getCurrentProcessInfo()

    /**
     * A screen or UI change of the app: the service stays in the foreground while the player plays,
     * and leaves it otherwise.
     */
    fun handleTransition() {
        // A null player counts as not ready, so the service leaves the foreground.
        if (player?.isReadyToPlay() == true) startForegroundWork() else Helpers.stopForegroundService(false)
    }
}
