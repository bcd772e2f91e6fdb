package app.bootstrap

import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.RxLogger

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            RxLogger.logError(throwable)
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (ignored: Throwable) {
        }
        previous?.uncaughtException(thread, throwable)
    }
}
