package prefs

import android.content.Context
import app.config.AppConfigLoader
import app.config.ConfigSource
import app.executor.PostExecutionThread
import app.media.MediaInteractor
import app.scrape.AppDependencies
import com.code.data.utils.DataUtils
import io.reactivex.rxjava3.core.Scheduler
import javax.inject.Provider

/**
 * Four bindings from three inputs: 0 the media interactor (third input the context), 1 and 2 the
 * dependencies of the Facebook and Twitter sources (context, post-execution thread, DataUtils),
 * 3 the config source (job scheduler, post-execution thread, config loader).
 */
class PreferenceFactory(
    private val first: Provider<*>,
    private val second: Provider<*>,
    private val third: Provider<*>,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any = when (kind) {
        0 -> MediaInteractor(third.get() as Context)
        1, 2 -> AppDependencies(first.get() as Context, second.get() as PostExecutionThread, third.get() as DataUtils)
        else -> ConfigSource(first.get() as Scheduler, second.get() as PostExecutionThread, third.get() as AppConfigLoader)
    }
}
