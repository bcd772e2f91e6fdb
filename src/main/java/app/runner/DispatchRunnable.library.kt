/*
 * Runs one of many unrelated actions chosen by an integer type and casts target to whatever that
 * type expects, so a DispatchRunnable only works when built with a matching pair; a mismatch
 * throws ClassCastException inside run. Most branches are single calls. The larger ones recreate
 * an activity, with a reflection path on older SDKs; count down a shared counter under its lock;
 * deliver a player message; and run one pass of a download queue that starts eligible downloads
 * and reschedules itself with growing backoff. Any type without its own branch, such as 1, 5 or 6,
 * falls to the else branch.
 */
package app.runner

import app.mirevel.Error
import app.mirevel.NetworkType
import app.billing.BillingManager
import app.callback.Holder
import app.common.AppLog
import app.common.TypedRunnable
import app.compat.NightModeDelegate
import app.compat.NightModeDelegateImpl
import app.deferred.DeferredAction
import app.download.DownloadListener
import app.download.Flush
import app.download.PinMediaLoader
import app.download.db.DownloadDao
import app.download.db.DownloadInfo
import app.download.db.MultiTypeHolder
import app.iterator.PriorityIterator
import app.logging.Logger
import app.measurement2.DownloadItemFactory
import app.net.Network
import app.playback.PlaybackManager
import app.playback.TransitionListener
import app.player.Event
import app.player.PlayerControlView
import app.prefs.PreferenceGui
import app.recreate.Callbacks
import app.recreate.Recreator
import app.task.TaskCounter
import app.tasks.TaskRunnable
import app.toast.CompatToast
import app.toast.ToastContext
import app.values.Values
import app.video.SurfaceHolderHelper
import app.viewhelper.ViewHolderHelper
import app.viewhooks.ViewCallback
import app.viewhooks.ViewFinalizer
import com.code.app.downloader.hls.HlsDownloadManager
import com.code.app.downloader.manager.DownloadManager
import com.code.app.sheetview.BottomDialogExitConfirmation
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.DownloadDisplay
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadListViewModel
import com.code.app.view.download.PendingAction
import com.code.app.view.more.MoreTabFragment
import com.code.data.scrapper.webview.WebViewScrapper
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.util.Log
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.google.android.material.carousel.CarouselLayoutManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Runnable whose action is selected by [type] and applied to [target].
 */
class DispatchRunnable(val target: Any?, val type: Int) : Runnable {

    /**
     * The owner argument is not stored. Only the message is kept, with type 28, so run hands it to
     * deliverMessage.
     */
    constructor(
        owner: com.google.android.exoplayer2.F_2,
        message: com.google.android.exoplayer2.y0_2
    ) : this(message, 28)

    /**
     * Decrements the call count under the counter's lock and completes the counter only when the
     * count reaches exactly zero. For example, 2 becomes 1 and returns; 1 becomes 0 and completes;
     * 0 becomes -1 and records an IllegalStateException instead. Once the counter is released,
     * further runs do nothing.
     */
    private fun releaseCounter() {
        val counter = target as TaskCounter
        synchronized(counter.lock) {
            if (!counter.released) {
                val remaining = --counter.calls
                if (remaining > 0L) return
                if (remaining < 0L) {
                    val exception = IllegalStateException()
                    // JVM monitors are reentrant, so taking the same lock again inside the outer
                    // block does not deadlock.
                    synchronized(counter.lock) { counter.constructingReleaseCompletedException = exception }
                    return
                }
                counter.complete()
            }
        }
    }

    /**
     * Checks that the handler is open and posts a Flush of kind 3 to its scheduler, both inside
     * the handler's lock so the check and the post happen as one step under it.
     */
    private fun flushDownloads() {
        val manager = target as DownloadManager
        Logger.instance.r()
        val handler = manager.fetchHandler()
        synchronized(handler.lock) {
            handler.ensureOpen()
            handler.scheduler.post(Flush(handler, 3))
        }
    }

    private fun deliverMessage() {
        val message = target as com.google.android.exoplayer2.y0_2
        try {
            // Acquires the message's monitor before delivering it.
            synchronized(message) {}
            try {
                // The call in finally runs whether or not delivery throws.
                message.a.c(message.d, message.e)
            } finally {
                message.b(true)
            }
        } catch (exception: com.google.android.exoplayer2.m_2) {
            AppLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception)
            throw RuntimeException(exception)
        }
    }

    override fun run() {
        when (type) {
            0 -> (target as Thunk).invoke()
            2  -> {
                val b = target as PlayerControlView
                b.sendEvent(b.eventTime(), 1028, Event(16))
                b.listeners.release()
            }
            3  -> {
                val dh = target as SurfaceHolderHelper
                val surface = dh.surface
                // Listeners get null only when a surface existed. The texture and surface are then
                // released and both fields cleared, so a second run finds nulls and releases
                // nothing.
                if (surface != null) {
                    for (l in dh.listeners as CopyOnWriteArrayList<com.google.android.exoplayer2.x_2>) {
                        l.c.M0(null)
                    }
                }
                dh.surfaceTexture?.release()
                surface?.release()
                dh.surfaceTexture = null
                dh.surface = null
            }
            4  -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val handler = Recreator.mainHandler
                    val relaunchMethod = Recreator.relaunchMethod
                    val sdk = Build.VERSION.SDK_INT
                    // From SDK 28 a plain recreate is used. Below that, the reflection path is
                    // tried only when either hook is present and, on SDK 26 and 27, only when
                    // relaunchMethod was found.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        if ((sdk != 26 && sdk != 27 || relaunchMethod != null) &&
                            (Recreator.primaryHook != null || Recreator.secondaryHook != null)
                        ) {
                            try {
                                val token = Recreator.tokenField.get(activity)
                                if (token != null) {
                                    val relaunchTarget = Recreator.relaunchTargetField.get(activity)
                                    if (relaunchTarget != null) {
                                        val application = activity.application
                                        val cb = Callbacks(activity)
                                        application.registerActivityLifecycleCallbacks(cb)
                                        // The callbacks are registered and a task carrying the
                                        // token is posted before the relaunch. The finally block
                                        // posts a second task with the application and callbacks
                                        // even if the relaunch throws.
                                        handler.post(TaskRunnable(5, cb, token))
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                // The !! holds because the outer condition required
                                                // a non-null relaunchMethod on SDK 26 and 27.
                                                relaunchMethod!!.invoke(
                                                    relaunchTarget, token, null, null, 0, false, null, null, false, false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(TaskRunnable(6, application, cb))
                                        }
                                        // Returning skips the fallback recreate below, because a
                                        // relaunch or recreate has already run.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                                // falls back to a plain recreate below
                            }
                        }
                        // Reached when no hook is set, when relaunchMethod is missing on SDK 26 or
                        // 27, when the token or relaunch target reads as null, or when any step
                        // above throws.
                        activity.recreate()
                    }
                }
            }
            7  -> (target as ViewFinalizer).let { ev ->
                if (!ev.finished) {
                    ev.callback?.onFinish(ev.key)
                    ev.owner.pending.remove(ev)
                    ev.finished = true
                }
            }
            8  -> (target as ViewCallback).deliver(null)
            // A null holder is skipped by the safe call.
            9  -> (target as Holder?)?.onError(Error.ENQUEUE_NOT_SUCCESSFUL)
            10 -> {
                // One pass over the queue. It loads pending downloads in priority order and walks
                // them while the engine accepts downloads and the iterator runs, starting each
                // eligible one. If none qualified, the backoff grows; the pass then reschedules
                // itself while the iterator is running.
                val pi = target as PriorityIterator
                if (pi.isRunning()) {
                    if (pi.engine.canAcceptDownloads() && pi.isRunning()) {
                        val list: List<DownloadInfo> = synchronized(pi.lock) {
                            try {
                                (pi.database.dao as DownloadDao).getPendingDownloads(pi.prioritySort)
                            } catch (exception: Exception) {
                                // A failing query counts as an empty list, which leads straight to
                                // backoff.
                                emptyList()
                            }
                        }
                        var shouldBackoff = true
                        if (list.isNotEmpty() && Network.isNetworkAvailable(pi.provider.context)) {
                            for (index in 0..list.lastIndex) {
                                if (!pi.engine.canAcceptDownloads() || !pi.isRunning()) break
                                val download = list[index]
                                val isDirectPromptDownload = DownloadItemFactory.isDirectPromptDownload(download.source())
                                // Direct prompt downloads skip the network check here. The loop
                                // stops at the first other download met while no network is
                                // available, or as soon as the iterator stops.
                                if (!isDirectPromptDownload && !Network.isNetworkAvailable(pi.provider.context) || !pi.isRunning()) break
                                // A global type other than GLOBAL_OFF overrides the download's
                                // own. Otherwise a download set to GLOBAL_OFF means ALL. For
                                // example, a global GLOBAL_OFF with a download set to WIFI_ONLY
                                // gives WIFI_ONLY.
                                val networkType = if (pi.globalNetworkType != NetworkType.GLOBAL_OFF) pi.globalNetworkType
                                                  else if (download.networkType() == NetworkType.GLOBAL_OFF) NetworkType.ALL
                                                  else download.networkType()
                                val context = pi.provider.context
                                var isAllowed = false
                                if (networkType == NetworkType.WIFI_ONLY) {
                                    val connectivityManager =
                                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                    val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected &&
                                        activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                                    ) {
                                        isAllowed = true
                                    }
                                }
                                // WIFI_ONLY needs a connected Wi-Fi network, UNMETERED an
                                // unmetered active network, and ALL any available network. Every
                                // other type stays disallowed.
                                if (!isAllowed && networkType == NetworkType.UNMETERED) {
                                    val connectivityManager =
                                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                    if (!connectivityManager.isActiveNetworkMetered) isAllowed = true
                                }
                                if (!isAllowed) {
                                    isAllowed = networkType == NetworkType.ALL && Network.isNetworkAvailable(context)
                                }
                                // The listener hears about waiting for network even for a direct
                                // prompt download, which still starts below.
                                if (!isAllowed) (pi.callbacks.listener as DownloadListener).onWaitingForNetwork(download)
                                if (isDirectPromptDownload || isAllowed) {
                                    // shouldBackoff is cleared for every eligible download, even
                                    // one already running or refused because the queue is full. So
                                    // backoff grows only when no download qualified at all.
                                    if (!pi.engine.isDownloading(download.downloadId()) && pi.isRunning()) {
                                        val engine = pi.engine
                                        synchronized(engine.lock) {
                                            engine.checkNotClosed()
                                            if (engine.activeDownloads.containsKey(download.downloadId())) {
                                                engine.logger.d("DownloadManager already running download $download")
                                            } else if (engine.activeCount >= engine.concurrentLimit) {
                                                engine.logger.d(
                                                    "DownloadManager cannot init download $download because the download queue is full"
                                                )
                                            } else {
                                                engine.activeCount++
                                                engine.activeDownloads.put(download.downloadId(), null)
                                                val tracker = engine.tracker
                                                val downloadId = download.downloadId()
                                                synchronized(tracker.lock) {
                                                    (tracker.entries as LinkedHashMap<Int, Any?>).put(downloadId, null)
                                                }
                                                val executor = engine.executor
                                                if (executor != null && !executor.isShutdown) {
                                                    executor.execute(TypedRunnable(10, download, engine))
                                                }
                                            }
                                        }
                                    }
                                    shouldBackoff = false
                                }
                            }
                        }
                        if (shouldBackoff) {
                            // The first step jumps from 500 ms to 60,000 ms, and each later step
                            // doubles: 60,000, then 120,000, then 240,000 ms, logged as 1, 2 and 4
                            // minutes. No cap is applied here.
                            pi.backoffTime = if (pi.backoffTime == 500L) 60_000L else pi.backoffTime * 2L
                            val minutes = TimeUnit.MILLISECONDS.toMinutes(pi.backoffTime)
                            pi.logger.d("PriorityIterator backoffTime increased to $minutes minute(s)")
                        }
                    }
                    // The pass reschedules even when the engine could not accept downloads, as
                    // long as the iterator is still running.
                    if (pi.isRunning()) pi.scheduleNext()
                }
            }
            13 -> (target as ViewHolderHelper).let { h ->
                try {
                    // The views are reset only in immersive mode. The playback manager is then
                    // detached, released and dropped, and any error is logged rather than thrown.
                    if (h.immersive) {
                        h.contentView.systemUiVisibility = 1792
                        h.rootView.systemUiVisibility = 1792
                    }
                    h.playbackManager?.removeListener(h.listener)
                    h.playbackManager?.release()
                    h.playbackManager = null
                } catch (t: Throwable) { RxLogger.logError(t) }
            }
            15 -> releaseCounter()
            16 -> (target as CarouselLayoutManager).o0()
            17 -> (target as androidx.activity.m_2).invalidateMenu()
            18 -> {
                val rh = target as androidx.activity.l_2
                val pending = rh.e
                // The pending runnable runs once and field e is cleared, so a repeated dispatch
                // does nothing.
                if (pending != null) {
                    pending.run()
                    rh.e = null
                }
            }
            19 -> androidx.activity.n_2.a(target as androidx.activity.n_2)
            20 -> {
                val holder = target as androidx.lifecycle.S_2
                val registry = holder.H
                // ON_PAUSE is sent only when e is zero. ON_STOP also needs c to be zero and E to
                // be set, which happens only once a pause has been sent, so a stop never comes
                // before a pause.
                if (holder.e == 0) {
                    holder.E = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }
                if (holder.c == 0 && holder.E) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    holder.F = true
                }
            }
            // A null target is skipped by the safe call.
            21 -> (target as kotlinx.coroutines.f0_2?)?.f(null)
            22 -> DeferredAction.execute(target as DeferredAction)
            24 -> flushDownloads()
            28 -> deliverMessage()
            else -> (target as com.google.android.exoplayer2.source.hls.n_2).t()
        }
    }
}
