package app.interactor

import android.content.Context
import app.executor.PostExecutionThread
import app.network.NetworkAwareUseCase
import app.repository.ContentRepository
import io.reactivex.rxjava3.core.Scheduler

/** The use case of one site's source (facebook, instagram, pinterest, twitch, twitter). */
class ContentInteractor(
    context: Context,
    scheduler: Scheduler,
    postExecutionThread: PostExecutionThread,
    repository: ContentRepository,
) : NetworkAwareUseCase(context, scheduler, postExecutionThread, repository)
