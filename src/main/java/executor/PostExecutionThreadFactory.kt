package executor

import app.executor.UiThread
import javax.inject.Provider

/** The post-execution thread binding: the main thread. */
object PostExecutionThreadFactory : Provider<UiThread> {
    override fun get() = UiThread()
}
