package app.bootstrap

import com.code.app.MainApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.RxLogger

/** After the remote config is fetched and activated, the app config is loaded again from it. */
class ConfigFetchListener(private val app: MainApplication, private val kind: Int) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (!task.isSuccessful) {
            RxLogger.logError(task.exception)
            return
        }
        RxLogger.log("remote config activated: " + task.result)
        app.appInitializer.loadSelectors(true, null)
    }
}
