package com.code.app.view.main.report

import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.RxLogger
import javax.inject.Provider

/** Reports an error that was handled: logged and recorded as a non-fatal crash report. */
class ReportManager {
    fun report(error: Throwable) {
        RxLogger.logError(error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }
}

object ReportManagerFactory : Provider<ReportManager> {
    override fun get() = ReportManager()
}
