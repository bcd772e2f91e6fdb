package app.interactor

import android.content.Context
import app.executor.PostExecutionThread
import app.network.NetworkAwareUseCase
import app.repository.WebViewContentSource
import app.support.ListItemAppBinding

/**
 * Adds nothing to NetworkAwareUseCase; it only passes its four constructor arguments through.
 */
class ServiceInteractor(
    context: Context,
    scheduler: ListItemAppBinding,
    postExecutionThread: PostExecutionThread,
    repository: WebViewContentSource
) : NetworkAwareUseCase(context, scheduler, postExecutionThread, repository)
