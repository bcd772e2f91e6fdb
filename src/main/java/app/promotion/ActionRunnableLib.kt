// Library internals that R8 merged into app.promotion.ActionRunnable (ExoPlayer DRM/load/analytics
// dispatch, Tasks, OneSignal permissions, Fragment transitions, WorkManager, Unity Ads, EmojiCompat,
// FCM, Retrofit). Nothing of the app builds these kinds; kept out of the build (/work/tools/out.txt).
package app.promotion

import android.content.Intent
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.webkit.ValueCallback
import androidx.fragment.app.J_2
import androidx.lifecycle.e0_2
import androidx.work.impl.E_2
import androidx.work.w_2
import app.analytics.EventSource
import app.analytics.PlaybackAnalytics
import app.callbacks.CallbackAdapter
import app.gallery.DispatchLambda
import app.drm.DrmErrorListener
import app.drm.DrmEventDispatcher
import app.emoji.FontMetadataLoader
import app.emoji.LoaderCallback
import app.emoji.MetadataLoader
import app.fontload.FontLoadTask
import app.holder.WebSignInBinding
import app.iap.PurchaseListener
import app.intent.IntentProcessor
import app.queue.PeriodQueueTracker
import app.services.TaskCallable
import app.source.LoadInfo
import app.source.PeriodId
import app.source.SourceEventListener
import app.support.StorageUtils
import app.tasks.PendingTask
import app.tasks.TaskCompletion
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.Promotion
import com.google.android.exoplayer2.d0_2
import com.google.android.exoplayer2.m0
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.gms.internal.measurement.p1_2
import com.google.android.gms.internal.measurement.q1_2
import com.google.common.collect.v_2
import com.limurse.iap.f_2
import com.onesignal.core.activities.PermissionsActivity
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.load.LoadOperationState
import com.unity3d.services.core.properties.SdkProperties
import com.unity3d.services.core.webview.WebView
import retrofit2.N_2
import java.io.IOException
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

// Runs one of several actions, chosen by kind, on the three stored arguments.
class ActionRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Runnable {

    /**
     * This secondary constructor fixes the kind at 6, which runs the same done, completer and
     * block logic as kind 5.
     */
    constructor(
        done: AtomicBoolean,
        completer: androidx.concurrent.futures.i_2,
        block: Function0<*>
    ) : this(done, completer, block, 6)

    /**
     * Each kind casts first, second and third to its own types, so a mismatch throws
     * ClassCastException on whichever thread runs this Runnable. Kinds 0 and 11 are handled by
     * runLibraryForms; every kind without a branch here reaches the final else.
     */
    override fun run() {
        when (this.kind) {
            1 -> {
                val pendingCallbackParam = this.first as DrmEventDispatcher
                val callbackParam = this.second as DrmErrorListener
                val exceptionParam = this.third as Exception

                // The dispatcher's window index and period id go along with the exception to
                // onDrmError.
                callbackParam
                    .onDrmError(pendingCallbackParam.windowIndex, pendingCallbackParam.periodId, exceptionParam)
            }
            2 -> {
                val callCallableParam = this.first as TaskCallable
                val executorParam = this.second as Executor
                val completionSourceParam = this.third as TaskCompletion

                // The callable's result is cast to PendingTask, and its completion is routed
                // through CallbackAdapter kind 2 on the given executor. Any Exception from call()
                // or from the cast fails the completion source instead of escaping run().
                try {
                    (callCallableParam.call() as PendingTask)
                        .addOnCompleteListener(executorParam, CallbackAdapter(2, completionSourceParam))
                } catch (callException: Exception) {
                    completionSourceParam.setException(callException)
                }
            }
            3 -> {
                val pResultExecutorParam = this.first as PermissionsActivity
                val permissionsParam = this.second as Array<String>
                val grantResultsParam = this.third as IntArray

                // PermissionsActivity.a receives the activity, the permission names and the grant
                // results together.
                PermissionsActivity.a(pResultExecutorParam, permissionsParam, grantResultsParam)
            }
            4 -> {
                val fragmentTransactionParam = this.first as androidx.fragment.app.m_2
                val viewParam = this.second as View
                val listenerParam = this.third as androidx.fragment.app.g_2

                // The view's transition ends on the container held in field a before the listener
                // is called, so the listener runs after the view is released.
                fragmentTransactionParam.a.endViewTransition(viewParam)

                listenerParam.a()
            }
            5 -> {
                val doneParam = this.first as AtomicBoolean
                val completerParam = this.second as androidx.concurrent.futures.i_2
                val callbackParam = this.third as Function0<*>

                // Once done is set, the block is skipped and the completer is not touched.
                // Otherwise the block's value goes to completer.a, and any Throwable it throws
                // goes to completer.c, so the completer hears exactly one outcome.
                if (!doneParam.get()) {
                    try {
                        completerParam.a(callbackParam.invoke())
                    } catch (completerException: Throwable) {
                        completerParam.c(completerException)
                    }
                }
            }
            6 -> {
                val doneParam = this.first as AtomicBoolean
                val completerParam = this.second as androidx.concurrent.futures.i_2
                val callbackParam = this.third as Function0<*>

                // This body is the same as kind 5; the three-argument constructor is what selects
                // this kind.
                if (!doneParam.get()) {
                    try {
                        completerParam.a(callbackParam.invoke())
                    } catch (completerException: Throwable) {
                        completerParam.c(completerException)
                    }
                }
            }
            7 -> {
                val workerWrapperParam = this.first as androidx.work.impl.c_2
                val workFutureParam = this.second as androidx.concurrent.futures.l_2
                val listenableWorkerParam = this.third as E_2

                // Reschedule unless the future reports otherwise
                var needsScheduling = true

                // needsScheduling starts true and stays true when get() is interrupted or throws
                // ExecutionException. A failed future therefore still reports reschedule = true to
                // the listeners.
                try {
                    needsScheduling = workFutureParam.e.get() as Boolean
                } catch (interruptedException: InterruptedException) {
                } catch (executionException: ExecutionException) {
                }

                // Everything below runs under the wrapper's k lock, so the lookup, the conditional
                // b(id), the log line and the listener calls form one step for other holders of
                // that lock.
                synchronized(workerWrapperParam.k) {
                    val workGenerationId =
                        com.bumptech.glide.e_2.g(listenableWorkerParam.a)
                    val id = workGenerationId.workId
                    val preferredWrapper = workerWrapperParam.c(id)
                    // The identity comparison means b(id) runs only when the worker registered for
                    // this id is this same object; a different worker under the same id is left
                    // alone.
                    if (preferredWrapper === listenableWorkerParam) {
                        workerWrapperParam.b(id)
                    }
                    w_2.e().a(
                        androidx.work.impl.c_2.l,
                        androidx.work.impl.c_2::class.java.simpleName + " " + id + " executed; reschedule = $needsScheduling"
                    )
                    // Every listener in j receives the generation id and the reschedule flag,
                    // whether or not b(id) ran.
                    for (listener in workerWrapperParam.j) {
                        (listener as androidx.work.impl.a_2).a(workGenerationId, needsScheduling)
                    }
                }
            }
            8 -> {
                val listenableWorkerParam = this.first as WebSignInBinding
                val dispatcherParam = this.second as androidx.work.impl.h_2
                val wmTaskParam = this.third as e0_2

                // The WebSignInBinding's processor is cast to the work wrapper type, which then
                // receives the dispatcher and the task through g.
                val workerWrapperParam = listenableWorkerParam.processor as androidx.work.impl.c_2

                workerWrapperParam.g(dispatcherParam, wmTaskParam)
            }
            9 -> {
                val playerParam = this.first as d0_2
                val mediaItemsParam = this.second as v_2
                val trackSelectionsParam = this.third as PeriodId

                val source = playerParam.c

                val mediaItems = mediaItemsParam.k()

                val mediaItemQueueTracker = source.queueTracker
                val player = source.player

                // The tracker's queue is replaced by an immutable copy of the list from k(). Even
                // an empty list clears the old queue.
                mediaItemQueueTracker.queue =
                    com.google.common.collect.z_2.l(mediaItems)

                // The playing and reading periods change only for a non-empty list; an empty one
                // leaves both as they were.
                if (!mediaItems.isEmpty()) {
                    mediaItemQueueTracker.playingPeriod = mediaItems[0]
                    mediaItemQueueTracker.readingPeriod = trackSelectionsParam
                }
                // currentPeriod is recomputed only while it is null, from the player, the new
                // queue, the playing period and the timeline period. After that the tracker is
                // updated with the player's current timeline.
                if (mediaItemQueueTracker.currentPeriod == null) {
                    mediaItemQueueTracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        player,
                        mediaItemQueueTracker.queue,
                        mediaItemQueueTracker.playingPeriod,
                        mediaItemQueueTracker.timelinePeriod
                    )
                }

                mediaItemQueueTracker
                    .updateTimeline(
                        player.V()
                    )
            }
            10 -> {
                val waitingCallbackParam = this.first as p1_2
                val pendingCallbackParam = this.second as Pair<*, *>
                val exceptionParam = this.third as Exception

                // The Pair carries the window index as an Int and a PeriodId; both are cast before
                // they reach onDrmError of the analytics listener found through e and K.
                val mediaTrackAnalytics =
                    waitingCallbackParam.e as m0

                val listener = mediaTrackAnalytics.K as PlaybackAnalytics

                listener.onDrmError(
                    pendingCallbackParam.first as Int,
                    pendingCallbackParam.second as PeriodId,
                    exceptionParam
                )
            }
            12 -> {
                val applicationServiceParam = this.first as com.onesignal.core.internal.application.impl.a_2
                val listenerParam = this.second as Runnable
                val handlerParam = this.third as com.onesignal.core.internal.application.impl.a_2

                // The application service, the runnable and the handler object pass unchanged to
                // the static a.
                com.onesignal.core.internal.application.impl.a_2.a(
                    applicationServiceParam,
                    listenerParam,
                    handlerParam
                )
            }
            13 -> {
                val unityAdsLoadParam = this.first as LoadOperationState
                val errorParam = this.second as UnityAds.UnityAdsLoadError
                val messageParam = this.third as String

                // LoadOperationState.b receives the load state, the load error and its message
                // unchanged.
                LoadOperationState.b(unityAdsLoadParam, errorParam, messageParam)
            }
            14 -> {
                val initializationParam = this.first as IUnityAdsInitializationListener
                val errorParam = this.second as UnityAds.UnityAdsInitializationError
                val messageParam = this.third as String

                // SdkProperties.a receives the initialization listener, the error and its message
                // unchanged.
                SdkProperties.a(initializationParam, errorParam, messageParam)
            }
            15 -> {
                val functionParam = this.first as WebView
                val evalTokenParam = this.second as String
                val jsParam = this.third as ValueCallback<String>

                // WebView.a receives the web view, the token string and the value callback
                // unchanged.
                WebView.a(functionParam, evalTokenParam, jsParam)
            }
            16 -> {
                val emojiCompatParam = this.first as FontLoadTask
                val compatParam = this.second as q1_2
                val executorParam = this.third as ThreadPoolExecutor

                try {
                    // A null result from k1_2.g throws a RuntimeException, which the catch below
                    // turns into a failure report.
                    val result = k1_2.g(emojiCompatParam.context)
                    if (result == null) {
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    }
                    val connector = result.metadataLoader as FontMetadataLoader
                    // The executor is stored under the connector's lock before load() is called,
                    // so the loader holds it from the start of the load.
                    synchronized(connector.lock) {
                        connector.executor = executorParam
                    }

                    (result.metadataLoader as MetadataLoader).load(LoaderCallback(compatParam, executorParam))

                } catch (exception: Throwable) {
                    // Any Throwable, including the missing-provider case, goes to compatParam.A,
                    // and the executor is shut down so it accepts no new tasks.
                    compatParam.A(exception)
                    executorParam.shutdown()
                }
            }
            17 -> {
                val postExtractorParam = this.first as EventSource
                val dataSourceParam = this.second as SourceEventListener
                val frameworkMediaExtractorParam = this.third as LoadInfo

                // The event source's window index and period id go along with the load info to
                // onLoadEvent.
                dataSourceParam.onLoadEvent(
                    postExtractorParam.windowIndex,
                    postExtractorParam.periodId as PeriodId,
                    frameworkMediaExtractorParam
                )
            }
            18 -> {
                val billingDelegateParam = this.first as IntentProcessor
                val intentParam = this.second as Intent
                val completerParam = this.third as TaskCompletion

                // The finally completes the task with null even when process throws; that
                // exception still propagates out of run() after the completion is set.
                try {
                    billingDelegateParam.process(intentParam)
                } finally {
                    completerParam.setResult(null)
                }
            }
            19 -> {
                val requestParam = this.first as p1_2
                val callbackParam = this.second as retrofit2.g_2
                val responseParam = this.third as N_2

                val requestUnwrapped =
                    requestParam.e

                val retrofit2KParam = requestUnwrapped as retrofit2.k_2

                // When retrofit2KParam.e.h() returns true, the callback's g receives an
                // IOException with the message Canceled and the response is dropped; otherwise l
                // receives the response.
                if (retrofit2KParam.e.h()) {
                    callbackParam.g(retrofit2KParam, IOException("Canceled"))
                } else {
                    callbackParam.l(retrofit2KParam, responseParam)
                }
            }
            else -> {
                // Every kind not listed above lands here, including 0 and 11 when run() is called.
                // first is cast to p1_2, and third is passed as the failure to the callback's g.
                val requestParam = this.first as p1_2
                val callbackParam = this.second as retrofit2.g_2
                val errorParam = this.third as Throwable

                callbackParam.g(requestParam.e as retrofit2.k_2, errorParam)
            }
        }
    }
}

/**
 * R8 forms of kinds 0 and 11, moved here unchanged: the Glide request builder (`b_2.c(..).m(..).H(..)`)
 * and the limurse billing listener internals. ActionRunnable.kt runs both through the public
 * Glide API and IabController.
 */
internal fun ActionRunnable.runLibraryForms() {
        // Only kinds 0 and 11 do anything here; every other kind returns without effect.
        when (this.kind) {
            0 -> {
                val promotionDialogParam = this.first as PromotionDialog
                val mainActivityParam = this.second as MainActivity
                val promotionParam = this.third as Promotion
                        // The request is built from the application context and the promotion's
                        // header image URL. H then receives a PromotionImageTarget holding the
                        // dialog, the activity and the promotion, together with the same request
                        // builder.
                        val requestBuilder = com.bumptech.glide.b_2.c(mainActivityParam.applicationContext)
                            .m(promotionParam.getHeaderImageUrl())
                        requestBuilder.H(
                            PromotionImageTarget(
                                promotionDialogParam,
                                mainActivityParam,
                                promotionParam
                            ),
                            requestBuilder
                        )
            }
            11 -> {
                val purchaseType = this.first as String
                val billingUpdatesListener = this.second as f_2
                val billingError = this.third as Exception

                // For the subs type the listeners in b are used, otherwise those in a. Each
                // listener is cast to PurchaseListener, so any other type throws
                // ClassCastException.
                if ("subs" == purchaseType) {
                    for (listener in billingUpdatesListener.b) {
                        val contextWrapper = (listener as PurchaseListener).owner.screen
                        // A listener whose owner has no screen is skipped. Every other one gets
                        // createDialog on its screen's activity, with a DispatchLambda of kind 5
                        // carrying the billing error.
                        if (contextWrapper != null) {
                            StorageUtils.createDialog(
                                contextWrapper.activity as J_2, null,
                                DispatchLambda(
                                    billingError,
                                    5
                                )
                            )
                        }
                    }
                } else {
                    for (listener in billingUpdatesListener.a) {
                        val contextWrapper = (listener as PurchaseListener).owner.screen
                        if (contextWrapper != null) {
                            StorageUtils.createDialog(
                                contextWrapper.activity as J_2, null,
                                DispatchLambda(
                                    billingError,
                                    5
                                )
                            )
                        }
                    }
                }
            }
        }
}
