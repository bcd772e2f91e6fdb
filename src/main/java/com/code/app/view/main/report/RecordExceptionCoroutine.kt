package com.code.app.view.main.report

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports the exception to Crashlytics as a non-fatal one. Any failure while reporting is ignored.
 */
internal suspend fun recordExceptionCoroutine(exception: Throwable) {
    try {
        // Wrapping keeps the original exception as the cause, so its stack trace is still
        // reported.
        val ex = Exception("Manual exception: " + exception.message, exception)
        FirebaseCrashlytics.getInstance().recordException(ex)
    } catch (ignored: Throwable) {
    }
}
