/*
 * Gives NetworkAwareUseCase a concrete type over a WebViewContentSource; ServiceRegistry uses it
 * as the fallback interactor.
 */
package app.interactor

import android.content.Context
import app.executor.PostExecutionThread
import app.network.NetworkAwareUseCase
import app.repository.WebViewContentSource
import io.reactivex.rxjava3.core.Scheduler

class ServiceInteractor(
    context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: WebViewContentSource
) : NetworkAwareUseCase(context, scheduler, postExecutionThread, repository)
