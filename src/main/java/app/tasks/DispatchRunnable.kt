/*
 * Bundles many small deferred actions into one Runnable. A constructor stores a target object and
 * an integer kind, and run() casts the target to the type that kind expects before performing that
 * kind's action, so a target of the wrong type throws on the cast. Most kinds do their work once
 * and return. Kind 7 blocks and drains a reference queue until its thread is interrupted. Kind 22
 * reposts itself on each animation frame while scrolling continues, and the default branch keeps
 * pulling jobs from a dispatcher until none remain. Kind 21 hands off to a private helper that
 * flushes sync state under the host's lock.
 */
package app.tasks

import app.download.DownloadItemFactory
import app.measurement2.BackgroundTransition
import app.measurement2.CoordinatorOptions
import app.measurement2.DelayedTask
import app.measurement2.FeatureFlags
import app.measurement2.LayoutTypeResolver
import app.measurement2.LifecycleTracker
import app.measurement2.MeasurementHost
import app.measurement2.MeasurementStore
import app.measurement2.UploadCoordinator
import app.measurement2.UploadScheduler
import app.measurement2.UploadStateStore

import app.adclient.LoadFailureCallback

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.gms.internal.ads.Dc
import com.google.android.gms.internal.ads.L5_2
import com.google.android.gms.internal.ads.V7_2
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.gms.internal.play_billing.c1_2
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * Runnable that performs one of several deferred actions on [target], chosen by [kind].
 */
class DispatchRunnable(val target: Any?, val kind: Int) : Runnable {

    /**
     * Binds the holder's web view to kind 1, so running this destroys that WebView; the view must
     * not be used after the runnable has run.
     */
    constructor(source: app.web.WebViewHolder) : this(source.webView, 1)
    /**
     * Stores the trigger under kind 8, whose run forwards to the pending processing of the
     * trigger's coordinator.
     */
    constructor(holder: app.task.UploadTrigger, legacy: Boolean) : this(holder, 8)
    /**
     * Stores the coordinator under kind 10, so run() builds, initializes and wires every upload
     * component on it before processing pending work.
     */
    constructor(f: UploadCoordinator, other: CoordinatorOptions) : this(f, 10)

    /**
     * Any kind outside 0 to 28 reaches the else branch, which treats the target as a
     * TaskDispatcher.
     */
    override fun run() {
        when (kind) {
            0 -> (target as PendingAction).perform()
            1 -> (target as WebView).destroy()
            // 4 is View.INVISIBLE: the image keeps its layout space but is not drawn.
            2 -> (target as ImageView).visibility = 4
            3 -> {
                val scrollbar = target as app.storage.tree.ScrollbarController
                val animator: ValueAnimator = scrollbar.showHideAnimator
                // Only states 1 and 2 lead to the hide animation, and state 1 first cancels the
                // animation already running; any other state leaves the scrollbar untouched.
                when (scrollbar.animationState) {
                    1 -> animator.cancel()
                    2 -> {}
                    else -> return
                }
                // State 3 is not one of the accepted states, so another run while the hide
                // animation is in that state returns early instead of restarting it.
                scrollbar.animationState = 3
                // Animates from the current value down to 0 over 500 ms, so a fade interrupted at
                // 0.6 continues from 0.6 rather than jumping back.
                animator.setFloatValues(animator.animatedValue as Float, 0f)
                animator.duration = 500
                animator.start()
            }
            4 -> (target as StaggeredGridLayoutManager).D0()
            5 -> {
                val pagingHelper = (target as app.paging.PagingEntry).helper
                val bindings = pagingHelper.bindings as app.queue.IncludedBindings
                // The reset task records the bindings as its owner before it is queued.
                val resetTask = app.webview.ResetTask(pagingHelper)
                resetTask.owner = bindings
                val pendingTasks = bindings.pendingTasks as ArrayDeque<Any>
                pendingTasks.add(resetTask)
                // The task is appended to the tail of the deque; startNext is called only when no
                // task is active, otherwise the new one waits behind the running one.
                if (bindings.activeTask == null) {
                    bindings.startNext()
                }
            }
            6 -> {
                val w = target as app.task.BillingConnection
                val c = w.reporter
                // Reports a timeout in three steps: state 0 to the reporter, then the
                // serviceTimeout result with the async-timeout reason, then delivery of that same
                // result to the connection.
                c.reportState(0)
                val reason = c1_2.EXECUTE_ASYNC_TIMEOUT
                c.reportFailure(app.task.BillingResults.serviceTimeout, reason)
                w.deliverResult(app.task.BillingResults.serviceTimeout)
            }
            7 -> {
                val router = target as app.holder.MultiRouter
                // Drains cleared references until the thread is interrupted.
                while (true) {
                    try {
                        while (true) {
                            // ReferenceQueue.remove() blocks until a reference is enqueued, so
                            // this thread spends its life waiting here; each TrackedReference it
                            // returns is removed from the router.
                            router.removeEntry((router.secondary as ReferenceQueue<*>).remove() as app.ref.TrackedReference)
                        }
                    } catch (interrupted: InterruptedException) {
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // so code further up the stack still sees it, then ends the drain.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            // Runs the same pending processing that kind 10 finishes with, without any component
            // setup.
            8 -> ((target as app.task.UploadTrigger).coordinator as UploadCoordinator).processPending()
            9 -> {
                val transition = target as BackgroundTransition
                val payload = transition.link
                val timestampMillis = transition.eventTimeMillis
                val elapsedTime = transition.elapsedTime
                (payload.secondary as LifecycleTracker).checkOnWorkerThread()
                val tracker = payload.secondary as LifecycleTracker
                val sessionTimer = tracker.sessionTimer
                val host = tracker.host as MeasurementHost
                val logger = host.logger
                MeasurementHost.checkLogger(logger)
                // The backgrounded flag is set in preferences and on the tracker before any
                // session handling, so both are already updated when the session is finished.
                logger.infoLog.log("Application going to the background")
                val preferences = host.preferences
                MeasurementHost.checkPreferences(preferences)
                preferences.backgroundedFlag.set(true)
                tracker.checkOnWorkerThread()
                tracker.inBackground = true
                // Unless the config skips it, the session timer's pending delayed task is
                // cancelled before the session is finished with the transition's elapsed time, so
                // that task cannot run after the session ends.
                if (!host.config.skipSessionEnd()) {
                    (sessionTimer.pendingTask as DelayedTask).cancel()
                    sessionTimer.finishSession(elapsedTime, false, false)
                }
                l4_2.e.c.zza()
                // With the flag on, only the timestamp is written to the verbose log; otherwise an
                // "_ab" event with an empty bundle is logged under origin "auto" at the same
                // timestamp.
                if (host.config.isEnabled(null, FeatureFlags.backgroundTimestampLogging)) {
                    val backgroundLogger = host.logger
                    MeasurementHost.checkLogger(backgroundLogger)
                    backgroundLogger.verboseLog.logValue(timestampMillis, "Application backgrounded at: timestamp_millis")
                } else {
                    val eventLogger = host.eventLogger
                    MeasurementHost.checkEventLogger(eventLogger)
                    eventLogger.logEvent("auto", "_ab", Bundle(), timestampMillis)
                }
            }
            10 -> {
                val coordinator = target as UploadCoordinator
                coordinator.workerScheduler().checkOnWorkerThread()
                // Components are created in a fixed order, and each is initialized before it is
                // stored on the coordinator.
                coordinator.uploadMonitor = app.measurement2.UploadMonitor(coordinator)
                val store = MeasurementStore(coordinator)
                store.initialize()
                coordinator.store = store
                val settings = coordinator.settings()
                val dataSource = coordinator.dataSource
                com.google.android.gms.common.internal.G_2.i(dataSource)
                settings.dataSource = dataSource
                val uploadState = UploadStateStore(coordinator)
                uploadState.initialize()
                coordinator.uploadState = uploadState
                val eventBatcher = app.measurement2.EventBatcher(coordinator)
                eventBatcher.initialize()
                coordinator.eventBatcher = eventBatcher
                val sessionComponent = app.measurement2.SessionComponent(coordinator, 1)
                sessionComponent.initialize()
                coordinator.sessionComponent = sessionComponent
                val uploadScheduler = UploadScheduler(coordinator)
                uploadScheduler.initialize()
                coordinator.uploadScheduler = uploadScheduler
                coordinator.uploadTrigger = app.task.UploadTrigger(coordinator)
                // A mismatch between initialized and expected component counts is only logged as
                // an error; setup continues and the coordinator is still marked ready.
                if (coordinator.initializedComponents != coordinator.expectedComponents) {
                    coordinator.logger().errorLog.logValues(
                            coordinator.initializedComponents,
                            "Not all upload components initialized",
                            coordinator.expectedComponents)
                }
                coordinator.ready = true
                coordinator.workerScheduler().checkOnWorkerThread()
                val initializedStore = coordinator.store
                UploadCoordinator.ensureInitialized(initializedStore)
                initializedStore.prepare()
                // A stored last-upload time of 0 is treated as unset and is seeded with the
                // current wall-clock time before pending work runs.
                if (coordinator.uploadState.lastUploadTime.get() == 0L) {
                    val lastUploadTime = coordinator.uploadState.lastUploadTime
                    coordinator.clock()
                    lastUploadTime.set(System.currentTimeMillis())
                }
                coordinator.processPending()
            }
            // Notifies only when a listener is present; a RemoteException from the remote call is
            // logged as a warning and not rethrown.
            11 -> (target as app.adclient.LoadFailureNotice).request.listener?.let { listener ->
                try {
                    listener.zze(1)
                } catch (e: RemoteException) {
                    app.adlog.AdLog.warn("Could not notify onAdFailedToLoad event.", e)
                }
            }
            // Same handling as kind 11, except that the listener comes from the callback itself.
            12 -> (target as LoadFailureCallback).listener?.let { listener ->
                try {
                    listener.zze(1)
                } catch (e: RemoteException) {
                    app.adlog.AdLog.warn("Could not notify onAdFailedToLoad event.", e)
                }
            }
            // Passes an empty list to the listener; a RemoteException is logged as a warning and
            // not rethrown.
            13 -> (target as app.adclient.CompletionNotice).listener?.let { listener ->
                try {
                    listener.m3(Collections.EMPTY_LIST)
                } catch (e: RemoteException) {
                    app.adlog.AdLog.warn("Could not notify onComplete event.", e)
                }
            }
            // A null target skips the call entirely; a RemoteException is logged as an error
            // instead of a warning.
            14 -> (target as Dc?)?.let { callback ->
                try {
                    callback.zze(1)
                } catch (e: RemoteException) {
                    app.adlog.AdLog.error("#007 Could not call remote method.", e)
                }
            }
            // ThreadLocal values are per thread, so the flag becomes true only for whichever
            // thread runs this.
            15 -> ((target as app.download.db.MultiTypeHolder).extra as ThreadLocal<Boolean>).set(true)
            16 -> (target as app.animation.OverlayCloser).let {
                // The activity is finished only when finishOnClose is set; otherwise the run does
                // nothing.
                if (it.finishOnClose) it.activity.finish()
            }
            17 -> (target as app.animation.OverlayController).close()
            18 -> {
                val resolver = target as LayoutTypeResolver
                Thread.currentThread()
                resolver.process()
            }
            19 -> (target as app.content.ContentFetchController).let {
                // Fetching starts only when the controller is enabled, is not both active and
                // resumed, and the external boolean check returns true.
                if (it.enabled && (!it.isActive() || !it.isResumed()) && V7_2.b.n() as Boolean) {
                    synchronized(it.lock) {
                        // Nothing is created or started when there is no main looper.
                        if (Looper.getMainLooper() != null) {
                            // The fetcher is created once, under the controller's lock, and later
                            // runs reuse it.
                            if (it.fetcher == null) {
                                it.fetcher = L5_2()
                            }
                            val fetcher = it.fetcher!!
                            val obj = fetcher.E
                            // The fetcher's boolean is tested and set under the fetcher's own
                            // monitor, so only the first run that finds it false goes on to call
                            // start().
                            val shouldStart = synchronized(obj) {
                                if (fetcher.c) {
                                    app.adlog.AdLog.debug("Content hash thread already started, quitting...")
                                    false
                                } else {
                                    fetcher.c = true
                                    true
                                }
                            }
                            if (shouldStart) {
                                fetcher.start()
                            }
                            // This message is logged whether or not this run actually started the
                            // fetcher.
                            app.adlog.AdLog.info("start fetching content...")
                        }
                    }
                }
            }
            20 -> (target as app.power.TimedWakeLock).let { wl ->
                synchronized(wl.lock) {
                    // Runs when the timeout fires: a lock that is still held is released in full.
                    if (wl.isHeld()) {
                        Log.e("WakeLock", "${wl.tag} ** IS FORCE-RELEASED ON TIMEOUT **")
                        wl.releaseAll()
                        // If releaseAll leaves the lock held, the count is forced to 1 before one
                        // more release().
                        if (wl.isHeld()) {
                            wl.count = 1
                            wl.release()
                        }
                    }
                }
            }
            21 -> flushLocked()
            22 -> {
                val autoScroller = target as app.scroll.ListAutoScroller
                val recyclerView = autoScroller.view
                val scroller = autoScroller.ramp
                // A run while animating is false does nothing and does not repost, which is how
                // auto-scrolling stops.
                if (!autoScroller.animating) {
                } else {
                    // On the first frame after a reset, the ramp restarts now, and a stop time of
                    // -1 satisfies the stopTime <= 0 test below, so the ramp has no end yet.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = now
                        scroller.stopTime = -1L
                        scroller.lastDeltaTime = now
                        scroller.stopValue = 0.5f
                    }
                    // Frames continue while no stop time is set or the ramp-down period has not
                    // passed; with stopTime 1000 and rampDownDuration 500, frames run up to 1500
                    // ms.
                    if (scroller.stopTime <= 0 ||
                            AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration.toLong()) {
                        if (!autoScroller.shouldAnimate()) {
                            autoScroller.animating = false
                        } else {
                            // Sends one ACTION_CANCEL (action 3) at the current uptime to the
                            // RecyclerView, ending any touch sequence the view is tracking, and
                            // recycles the event afterwards.
                            if (autoScroller.needsCancel) {
                                autoScroller.needsCancel = false
                                val now = SystemClock.uptimeMillis()
                                val cancel = MotionEvent.obtain(now, now, 3, 0f, 0f, 0)
                                recyclerView.onTouchEvent(cancel)
                                cancel.recycle()
                            }
                            // A lastDeltaTime of 0 means the ramp was never started, so no elapsed
                            // time can be measured.
                            if (scroller.lastDeltaTime == 0L) {
                                throw RuntimeException("Cannot compute scroll delta before calling start()")
                            }
                            val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                            val rampValue = scroller.valueAt(currentAnimationTimeMillis)
                            val dt = currentAnimationTimeMillis - scroller.lastDeltaTime
                            scroller.lastDeltaTime = currentAnimationTimeMillis
                            // The factor 4r − 4r² peaks at 1 when r is 0.5 and is 0 at 0 and 1;
                            // for example, 16 ms with r 0.25 and velocityY 100 gives 16 × 0.75 ×
                            // 100 = 1200.
                            val scrollDelta = (dt * (rampValue * 4f + -4f * rampValue * rampValue) * scroller.velocityY).toInt()
                            autoScroller.listView.scrollListBy(scrollDelta)
                            val viewCompatRegistry: WeakHashMap<*, *> = androidx.core.view.Y.a
                            // Reposting for the next animation frame keeps the scroll running
                            // until one of the branches above clears animating.
                            recyclerView.postOnAnimation(this)
                        }
                    } else {
                        autoScroller.animating = false
                    }
                }
            }
            23 -> (target as app.ads.AdResultHandler).deliver(null)
            24 -> (target as app.pager.PagerView).let {
                it.setScrollState(0)
                it.refreshPages()
            }
            25 -> {
                val settleTracker = target as app.sheet.SettleTracker
                // Clears posted first, so the tracker can be posted again while this run executes.
                settleTracker.posted = false
                val bottomSheetBehavior = settleTracker.behavior as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.M
                // When dragHelper is null or not settling and the behavior's L equals 2, the
                // target state is passed to J; while still settling, the tracker continues toward
                // the same target state.
                if (dragHelper == null || !dragHelper.isSettling()) {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.J(settleTracker.targetState)
                    }
                } else {
                    settleTracker.continueSettling(settleTracker.targetState)
                }
            }
            26 -> (target as app.drag.DragHelper).setDragState(0)
            27 -> {
                val bindingHost = target as app.databinding.BindingHost
                // Clears the pending-rebind flag under this runnable's monitor before any binding
                // work, so a new rebind request made during it is kept.
                synchronized(this) { bindingHost.pendingRebind = false }
                // Discard references that were cleared since the last pass.
                while (app.databinding.BindingHost.referenceQueue.poll() != null) {
                }
                // A detached root is not bound now; the shared listener is removed before it is
                // added, so it is registered on that view only once.
                if (!bindingHost.root.isAttachedToWindow) {
                    bindingHost.root.removeOnAttachStateChangeListener(app.databinding.BindingHost.attachListener)
                    bindingHost.root.addOnAttachStateChangeListener(app.databinding.BindingHost.attachListener)
                } else {
                    bindingHost.executeBindings()
                }
            }
            28 -> (target as app.callback.PendingCallback).resolve(null)
            else -> {
                while (true) {
                    val dispatcher = target as app.concurrent.TaskDispatcher
                    // Each pass takes the next job under the dispatcher's monitor; a null job ends
                    // the loop, and with it this worker.
                    val job = synchronized(dispatcher) { dispatcher.awaitNextTask() }
                            ?: break
                    val queue = job.queue!!
                    val loggable = app.concurrent.TaskDispatcher.logger.isLoggable(Level.FINE)
                    var startNanos: Long = -1
                    // Timing and logging happen only when FINE is loggable; otherwise startNanos
                    // stays -1 and is never read.
                    if (loggable) {
                        startNanos = System.nanoTime()
                        DownloadItemFactory.log(job, queue, "starting")
                    }
                    try {
                        app.concurrent.TaskDispatcher.runJob(dispatcher, job)
                    } catch (failure: Throwable) {
                        // On failure this runnable is resubmitted to the executor, so the
                        // remaining jobs still get a worker, and then the failure is rethrown; the
                        // finally block logs the failed duration even if execute itself throws.
                        try {
                            (dispatcher.backend.executor as ThreadPoolExecutor).execute(this)
                            throw failure
                        } finally {
                            if (loggable) {
                                DownloadItemFactory.log(job, queue, "failed a run in " + DownloadItemFactory.formatDuration(System.nanoTime() - startNanos))
                            }
                        }
                    }
                    // Success is logged only after runJob returns normally, with elapsed
                    // nanoseconds formatted for display.
                    if (loggable) {
                        DownloadItemFactory.log(job, queue, "finished run in " + DownloadItemFactory.formatDuration(System.nanoTime() - startNanos))
                    }
                }
            }
        }
    }

    /**
     * Runs flush on the host's sync state while holding host.lock, so it cannot interleave with
     * other code that synchronizes on that lock.
     */
    private fun flushLocked() {
        val host = target as app.sync.SyncHost
        synchronized(host.lock) {
            (host.state as app.sync.SyncState).flush()
        }
    }
}
