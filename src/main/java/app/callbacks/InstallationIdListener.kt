/*
 * Stores the task's installation id on the reward manager when the task succeeds; otherwise logs
 * the exception and leaves the stored id unchanged.
 */
package app.callbacks

import com.code.app.MainApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.RxLogger

/** Keeps the Firebase installation id for the reward analytics events. */
class InstallationIdListener(
    private val kind: Int,
    private val context: MainApplication,
    private val app: MainApplication
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // A success with a null result is logged as an error too.
        if (task.isSuccessful && task.result != null) {
            app.rewardManager.installationId = task.result
        } else {
            RxLogger.logError(task.exception)
        }
    }
}
