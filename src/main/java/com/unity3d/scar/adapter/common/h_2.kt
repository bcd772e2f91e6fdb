package com.unity3d.scar.adapter.common

import app.executor.PostExecutionThread
import app.network.CallbackSubscriber
import app.network.MultiTypeHelper
import app.network.UseCaseHandle
import app.network.UseCaseParams
import app.repository.ContentRepository
import app.task.TaskContainer
import app.usecase.FailedParams
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler

/**
 * The app's use-case base (kept under its R8 name, which its callers use): fetches the media of a
 * URL from the repository on [scheduler] and hands each item, or the error, to the callback on the
 * post-execution thread. Running fetches are kept in [d].
 */
abstract class h_2(
    private val scheduler: Scheduler,
    private val postExecutionThread: PostExecutionThread,
    private val repository: ContentRepository,
) {
    @JvmField
    val d = TaskContainer()

    open fun g(params: UseCaseParams, callback: (Any?, Exception?) -> Unit): UseCaseHandle {
        val source: Flowable<*> = if (params is FailedParams) Flowable.error<Any>(params.error)
            else Flowable.defer { repository.fetchContent(params.url) }
        val subscriber = CallbackSubscriber(MultiTypeHelper(callback, 5))
        d.add(subscriber)
        source.subscribeOn(scheduler).observeOn(postExecutionThread.scheduler).subscribe(subscriber)
        return subscriber
    }

    /** Cancels every running fetch. */
    fun f() {
        d.clear()
    }
}
