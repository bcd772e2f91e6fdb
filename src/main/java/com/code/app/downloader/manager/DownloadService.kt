/*
 * Runs downloads in an Android service and lets other components drive them through a Messenger.
 * Each lifecycle entry point sets the static instance and calls initialize. That creates one
 * DownloadManager, registers UpdateListener as its observer and wraps an IncomingHandler in the
 * Messenger whose binder onBind returns. IncomingHandler turns each incoming msg.what code into a
 * DownloadApi call and answers on the sender's replyTo. UpdateListener pushes every manager update
 * to all Messengers in the shared companion clients list. promoteToForeground moves the service to
 * the foreground and takes wake and Wi-Fi locks, and onDestroy releases them.
 */
package com.code.app.downloader.manager

import android.app.ActivityManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.os.Process
import android.os.RemoteException
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import com.code.app.view.main.reward.CollectionUtils
import logging.Logger
import java.io.Serializable

class DownloadService : Service() {

    companion object {
        /**
         * Set by onCreate, onBind and onStartCommand. Cleared in onDestroy and just before the
         * process is killed for code 29.
         */
        var instance: DownloadService? = null
        /**
         * Shared by IncomingHandler, UpdateListener and onDestroy. Entries are added with code 1
         * and removed with code 2 or whenever a send to them throws RemoteException. The list is
         * emptied on destroy.
         */
        val clients = ArrayList<Messenger>()
    }

    /**
     * Null until initialize runs and null again after onDestroy. While it is null, acquireLocks
     * takes no locks.
     */
    var downloadManager: DownloadManager? = null
    var wakeLock: PowerManager.WakeLock? = null
    var wifiLock: WifiManager.WifiLock? = null
    /**
     * The same instance is added as observer in initialize and removed in onDestroy, so removal
     * matches the registration.
     */
    val listener = UpdateListener()
    /**
     * Null until initialize. onBind calls initialize first, so it normally returns this
     * Messenger's binder.
     */
    var messenger: Messenger? = null

    /**
     * Each lock is created and acquired only when no held lock exists. Repeated calls from
     * promoteToForeground therefore do not stack acquisitions. A failure on one lock is logged,
     * and the other lock is still tried.
     */
    fun acquireLocks() {

        if (downloadManager != null) {
            try {
                // `!= true` treats both a null lock and a released lock as not held.
                if (wakeLock?.isHeld != true) {
                    wakeLock = (applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager)
                        .newWakeLock(
                            PowerManager.FULL_WAKE_LOCK,
                            "com.code.app.downloader:wake_lock"
                        )
                    // Acquired without a timeout, so it stays held until releaseLocks.
                    wakeLock?.acquire()
                }
            } catch (e: Throwable) {
                Logger.logError(e)
            }
        }

        if (downloadManager != null) {
            try {
                if (wifiLock?.isHeld != true) {
                    wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                        .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.code.app.downloader:wifi_lock")
                    wifiLock?.acquire()
                }
            } catch (e: Throwable) {
                Logger.logError(e)
            }
        }
    }

    /**
     * Only held locks are released, and each field is then set to null so the next acquireLocks
     * builds a fresh lock. Each lock has its own try, so one failure does not skip the other.
     */
    fun releaseLocks() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
                wakeLock = null
            }
        } catch (e: Throwable) {
            Logger.logError(e)
        }

        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
                wifiLock = null
            }
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * onCreate, onBind and onStartCommand all call this. The null check makes every call after the
     * first a no-op, so there is one manager, observer and Messenger per service life.
     */
    @Synchronized
    fun initialize() {
        if (downloadManager == null) {
            val downloadManager = DownloadManager()
            // The manager is attached and observed before the Messenger exists, so no client
            // message can reach a half-built manager.
            downloadManager.attach(this)
            this.downloadManager = downloadManager
            downloadManager.addObserver(listener)
            messenger = Messenger(IncomingHandler(downloadManager, this))
        }
    }

    /**
     * Runs on the looper of the thread that builds it, or on the main looper if that thread has
     * none. Every handled code needs msg.replyTo, even codes that never send a reply.
     */
    class IncomingHandler(
        val downloadApi: DownloadApi?,
        val service: DownloadService
    ) : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val replyTo = msg.replyTo
            // A message without replyTo is logged and passed to the base handler, so even a plain
            // command such as 6 is ignored.
            if (downloadApi == null || replyTo == null) {
                if (msg.replyTo == null) {
                    Logger.logError(IllegalArgumentException("Message does not include a client"))
                }
                super.handleMessage(msg)
                return
            }

            try {
                when (msg.what) {
                    1 -> {
                        // The contains check keeps one entry per client, so broadcasts are not
                        // sent to it twice.
                        if (!clients.contains(replyTo)) {
                            clients.add(replyTo)
                        }
                    }
                    2 -> {
                        clients.remove(replyTo)
                    }
                    3 -> {
                        if (msg.data != null) {
                            // Sets the Bundle's class loader so the DownloadUpdate entries can be
                            // unparceled.
                            msg.data.classLoader = DownloadUpdate::class.java.classLoader
                            val modifiedList = msg.data.getParcelableArrayList<DownloadUpdate>("download_list")
                            if (modifiedList != null && modifiedList.isNotEmpty()) {
                                downloadApi.updateDownloads(modifiedList)
                            }
                        }
                    }
                    4 -> {
                        // Absent keys fall back to page 0, size 20, sort CREATED_DESC, status
                        // UNKNOWN and file type -1. An empty bundle therefore asks for the first
                        // 20 downloads in CREATED_DESC order.
                        val page = msg.data.getInt("download_list_page_index", 0)
                        val count = msg.data.getInt("download_list_page_size", 20)
                        val sortValue = msg.data.getString("download_list_page_sort", "CREATED_DESC")
                        val statusValue =
                            msg.data.getString("download_list_page_filter_status", "UNKNOWN")
                        val fileTypeValue = msg.data.getInt("download_list_page_filter_file_type", -1)
                        // Both strings must be exact enum constant names, because valueOf accepts
                        // nothing else.
                        val sort = SortOrder.valueOf(sortValue)
                        val status = DownloadStatus.valueOf(statusValue)

                        // Send the requested page back to the client
                        downloadApi.getDownloads(page, count, sort, status, fileTypeValue) { downloadList: List<DownloadUpdate>, downloadSummary: DownloadSummary ->
                            val resendMsg = Message.obtain(null, 4)
                            try {
                                val bundle = Bundle()
                                bundle.putParcelableArrayList("download_list", ArrayList(downloadList))
                                bundle.putInt("download_list_page_index", page)
                                bundle.putInt("download_list_total", downloadSummary.total)
                                bundle.putSerializable("download_summary", downloadSummary)
                                resendMsg.data = bundle
                                replyTo.send(resendMsg)
                            } catch (e: RemoteException) {
                                // The client is dead. Remove it from the list too
                                Logger.logError(e)
                                // A failed reply also drops the client from broadcasts.
                                clients.remove(replyTo)
                            }
                        }
                    }
                    5 -> {
                        // msg.arg1 is the id passed to getDownload, and the callback's single
                        // DownloadUpdate is sent back under what 5.
                        downloadApi.getDownload(msg.arg1) { averageSpeed: DownloadUpdate ->
                            try {
                                val resendMsg = Message.obtain(null, 5)
                                resendMsg.data.putParcelable("download_item", averageSpeed)
                                replyTo.send(resendMsg)
                            } catch (e: RemoteException) {
                                // The client is dead. Remove it from the list too
                                Logger.logError(e)
                                clients.remove(replyTo)
                            }
                        }
                    }
                    // Codes 6 to 22 and 25 send no reply. Their list variants do nothing when
                    // download_ids_list is missing or empty, and the single-id variants take the
                    // id from msg.arg1.
                    6 -> downloadApi.startAll()
                    7 -> downloadApi.startAllAllowed()
                    8 -> downloadApi.startDownload(msg.arg1)
                    9 -> {
                        if (msg.data != null) {
                            val idList = msg.data.getIntegerArrayList("download_ids_list")
                            if (idList != null && idList.isNotEmpty()) {
                                downloadApi.startDownloads(idList)
                            }
                        }
                    }
                    10 -> downloadApi.pauseAll()
                    11 -> downloadApi.pauseDownload(msg.arg1)
                    12 -> {
                        if (msg.data != null) {
                            val idList = msg.data.getIntegerArrayList("download_ids_list")
                            if (idList != null && idList.isNotEmpty()) {
                                downloadApi.pauseDownloads(idList)
                            }
                        }
                    }
                    13 -> downloadApi.resumeAll()
                    14 -> downloadApi.resumeDownload(msg.arg1)
                    15 -> {
                        if (msg.data != null) {
                            val idList = msg.data.getIntegerArrayList("download_ids_list")
                            if (idList != null && idList.isNotEmpty()) {
                                downloadApi.resumeDownloads(idList)
                            }
                        }
                    }
                    16 -> downloadApi.restartAll()
                    17 -> downloadApi.remove(msg.arg1)
                    18 -> {
                        if (msg.data != null) {
                            val idList = msg.data.getIntegerArrayList("download_ids_list")
                            if (idList != null && idList.isNotEmpty()) {
                                downloadApi.restartDownloads(idList)
                            }
                        }
                    }
                    19 -> downloadApi.removeAll()
                    20 -> downloadApi.removeDownload(msg.arg1)
                    21 -> {
                        if (msg.data != null) {
                            val idList = msg.data.getIntegerArrayList("download_ids_list")
                            if (idList != null && idList.isNotEmpty()) {
                                downloadApi.removeDownloads(idList)
                            }
                        }
                    }
                    22 -> downloadApi.sortAll()
                    25 -> downloadApi.checkDownloadErrors()
                    26 -> {
                        // Both strings are required. If either key is absent, nothing is called
                        // and no reply is sent.
                        val fileName = msg.data.getString("download_url")
                        val fileId = msg.data.getString("download_file_uid")
                        if (fileId != null && fileName != null) {
                            downloadApi.checkDuplicatedFile(fileId, fileName) { fileInfo: FileInfo?, error: Throwable? ->
                                try {
                                    val msgNotify = Message.obtain(null, 26)
                                    val bundle = Bundle()
                                    bundle.putSerializable(
                                        "download_file_info",
                                        fileInfo ?: FileInfo(fileName, "", 0L, errorMessage = error)
                                    )
                                    msgNotify.data = bundle
                                    replyTo.send(msgNotify)
                                } catch (e: RemoteException) {
                                    // The client is dead. Remove it from the list too
                                    Logger.logError(e)
                                    clients.remove(replyTo)
                                }
                            }
                        }
                    }
                    27 -> {
                        val fileName = msg.data.getString("download_file_name")
                        if (fileName != null) {
                            downloadApi.checkDuplicatedName(msg.arg1, fileName) { existingDownload: DownloadUpdate?, currentDownload: DownloadUpdate? ->
                                try {
                                    val resendMsg =
                                        Message.obtain(null, 27)
                                    // The reply list always has two entries, existing first and
                                    // current second, and either may be null.
                                    resendMsg.data.putParcelableArrayList(
                                        "download_list", CollectionUtils.toArrayList(
                                            arrayOf(existingDownload, currentDownload)
                                        )
                                    )
                                    replyTo.send(resendMsg)
                                } catch (e: RemoteException) {
                                    // The client is dead. Remove it from the list too
                                    Logger.logError(e)
                                    clients.remove(replyTo)
                                }
                            }
                        }
                    }
                    28 -> {
                        // Unlike the other replies this one is built synchronously, so the summary
                        // is sent before handleMessage returns.
                        val downloadSummary = downloadApi.getSummary(null)
                        try {
                            val resendMsg = Message.obtain(null, 28)
                            resendMsg.data.putSerializable("download_summary", downloadSummary)
                            replyTo.send(resendMsg)
                        } catch (ex: RemoteException) {
                            // The client is dead. Remove it from the list too
                            Logger.logError(ex)
                            clients.remove(replyTo)
                        }
                    }
                    29 -> {
                        // Only a true flag releases and clears every DownloadClient, stops the
                        // service and kills the process. A false flag does nothing.
                        downloadApi.releaseApp { flag: Boolean ->
                            if (flag) {
                                for (client in DownloadClient.instances) {
                                    client.release()
                                }
                                DownloadClient.instances.clear()
                                try {
                                    service.stopSelf()
                                    instance = null
                                    // Killing the process ends it immediately, so onDestroy and
                                    // its code 30 notice to clients may never run.
                                    Process.killProcess(Process.myPid())
                                } catch (e: Throwable) {
                                    Logger.logError(e)
                                }
                            }
                        }
                    }
                    else -> super.handleMessage(msg)
                }
            } catch (e: DeadObjectException) {
                // Ignore
            }
        }
    }

    /**
     * Sends every update to all registered clients as what -1, with download_item and, only when
     * present, download_extras.
     */
    class UpdateListener : DownloadObserver() {
        override fun broadcastUpdate(downloadUpdate: DownloadUpdate, extras: Serializable?) {
            // Returns before obtaining a Message when no client is registered.
            if (clients.isNullOrEmpty()) return
            val sendMsg = Message.obtain(null, -1)
            sendMsg.data.putParcelable("download_item", downloadUpdate)
            if (extras != null) sendMsg.data.putSerializable("download_extras", extras)
            // Iterating from the last index down means removeAt(i) shifts only clients already
            // visited. With three clients and index 1 dead, index 1 is removed and index 0 is
            // still sent next.
            for (i in clients.indices.reversed()) {
                try {
                    // The same Message object goes to every client.
                    clients[i].send(sendMsg)
                } catch (e: RemoteException) {
                    // The client is dead. Remove it from the list
                    if (clients.size > i) clients.removeAt(i)
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            }
        }
    }

    //region Lifecycle

    override fun onBind(intent: Intent): IBinder? {
        Logger.logInfo("DownloadService bound")
        instance = this
        initialize()
        return messenger?.binder
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initialize()
        Logger.logInfo("DownloadService created")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.logInfo("DownloadService start command")
        instance = this
        initialize()
        // START_STICKY asks the system to recreate the service after killing it, and it may then
        // call this with a null intent.
        return START_STICKY
    }

    /**
     * Clients are notified and cleared before the observer is removed and the manager released,
     * after the instance is cleared and the locks released.
     */
    override fun onDestroy() {
        Logger.logInfo("DownloadService destroyed")

        instance = null
        releaseLocks()
        if (!clients.isNullOrEmpty()) {
            // Code 30 is sent to each remaining client, and a client whose send throws
            // RemoteException is removed.
            val sendMsg = Message.obtain(null, 30)
            for (i in clients.indices.reversed()) {
                try {
                    clients[i].send(sendMsg)
                } catch (e: RemoteException) {
                    // The client is dead. Remove it from the list
                    if (clients.isNotEmpty()) clients.removeAt(i)
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            }
        }
        clients.clear()
        // Removing the observer before release stops UpdateListener from receiving further updates
        // from this manager.
        downloadManager?.removeObserver(listener)
        downloadManager?.release()
        downloadManager = null
        messenger = null

        Logger.logInfo("DownloadService released")
        super.onDestroy()
    }

    /**
     * Only logs, so removing the task does not stop the service here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.logInfo("DownloadService task removed")
        super.onTaskRemoved(rootIntent)
    }

    //endregion

    //region Foreground Service

    fun promoteToForeground(id: Int, notification: Notification) {
        // Promote to foreground unless the service already runs in the foreground.
        var isAlreadyForegroundService = false
        // The service counts as already foreground only if this process appears in the running app
        // list. If the pid is not found, startForeground is attempted.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myProcess =
            am.runningAppProcesses.firstOrNull { it?.pid == Process.myPid() }
        if (myProcess != null) {
            // Below API 23 it scans running services for this class flagged foreground. A failure
            // in that scan is logged and leaves the flag false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val currentServiceName: String = DownloadService::class.java.name
                try {
                    // Int.MAX_VALUE lifts the cap on how many running services are returned.
                    for (service in (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(
                        Int.MAX_VALUE
                    )) {
                        if (service.service.className == currentServiceName && service.foreground) {
                            isAlreadyForegroundService = true
                            break
                        }
                    }
                } catch (e: Throwable) {
                    Logger.logError(e)
                }
            } else {
                // Only importance 125, a foreground service, counts as already foreground.
                if (myProcess.importance == 125) {
                    isAlreadyForegroundService = true
                }
            }
        }

        // Both branches end with the locks taken. If startForeground throws, the error is logged
        // and acquireLocks is skipped, because it runs inside the same try.
        if (!isAlreadyForegroundService) {
            try {
                startForeground(id, notification)
                acquireLocks()
                Logger.logInfo("DownloadService start foreground")
            } catch (e: Throwable) {
                Logger.logError(e)
            }
        } else {
            // Already in the foreground, so only the locks are ensured.
            acquireLocks()
        }
    }

    //endregion
}
