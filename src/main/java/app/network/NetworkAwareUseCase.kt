/*
 * Checks connectivity before passing a use-case call to the parent's g. With no connection, the
 * given params are swapped for FailedParams carrying a NetworkException, using the same callback;
 * otherwise the params go through unchanged. Because g is final, subclasses cannot bypass the
 * check.
 */
package app.network

import android.content.Context
import app.executor.PostExecutionThread
import app.network.errors.NetworkException
import app.repository.ContentRepository
import app.usecase.FailedParams
import app.util.isNetworkConnected
import com.unity3d.scar.adapter.common.h_2
import io.reactivex.rxjava3.core.Scheduler

abstract class NetworkAwareUseCase(
    private val context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    contentRepository: ContentRepository,
) : h_2(scheduler, postExecutionThread, contentRepository) {

    final override fun g(params: UseCaseParams, callback: (Any?, Exception?) -> Unit): UseCaseHandle {
        if (!context.isNetworkConnected()) {
            val exception = NetworkException("No connection")
            return super.g(FailedParams(exception), callback)
        }
        return super.g(params, callback)
    }

}
