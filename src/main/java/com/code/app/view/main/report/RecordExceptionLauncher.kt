package com.code.app.view.main.report

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reports the exception to Crashlytics on the IO dispatcher.
 */
internal suspend fun recordExceptionLauncher(exception: Throwable) {
    // Keeps the reporting call off the caller's thread and suspends until it finishes.
    withContext(Dispatchers.IO) {
        recordExceptionCoroutine(exception)
    }
}
