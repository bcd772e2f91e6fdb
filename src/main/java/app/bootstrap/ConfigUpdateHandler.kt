/*
 * Listens for real-time remote-config updates. When the changed keys include app_configs, it
 * activates them and, once activation completes, reloads the app selectors. Update errors are only
 * logged.
 */
package app.bootstrap

import com.code.app.MainApplication
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import logging.RxLogger

/** A real-time remote-config update is activated, then the app config is loaded again. */
class ConfigUpdateHandler(
    private val remoteConfig: FirebaseRemoteConfig,
    private val app: MainApplication
) : ConfigUpdateListener {
    override fun onUpdate(configUpdate: ConfigUpdate) {
        if ("app_configs" in configUpdate.updatedKeys) {
            // The reload runs on completion whether activation succeeded or failed.
            remoteConfig.activate().addOnCompleteListener { app.appInitializer.loadSelectors(true, null) }
        }
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        RxLogger.logError(error)
    }
}
