package app.config

import app.executor.PostExecutionThread
import io.reactivex.rxjava3.core.Scheduler
import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.core.Single

/** Loads the AppConfig off the main thread and delivers it on the post-execution thread. */
class ConfigSource(
    private val scheduler: Scheduler,
    private val postExecutionThread: PostExecutionThread,
    private val loader: AppConfigLoader
) {
    fun load(): Single<AppConfig> =
        Single.fromCallable { loader.loadConfig() }
            .subscribeOn(scheduler)
            .observeOn(postExecutionThread.scheduler)
}
