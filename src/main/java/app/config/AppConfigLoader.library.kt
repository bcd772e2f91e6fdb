package app.config

import android.util.Log
import configcache.ConfigValueHandler

import core.AppLaunchSettings

import dispatch.ListenerTask

import org.json.JSONException

import remoteconfig.RemoteConfigProvider

/**
 * Library code moved out of AppConfigLoader.loadConfig unchanged: the R8-inlined internals of
 * FirebaseRemoteConfig.getString("app_configs") (activated container, listener notification, defaults
 * container). Out of the build (tools/out.txt): AppConfigLoader reads the value through the
 * FirebaseRemoteConfig stand-in.
 */
internal fun AppConfigLoader.loadConfigLibraryInternals(): String? {
        val remoteConfig = AppLaunchSettings.getInstance().get(RemoteConfigProvider::class.java).getDefaultConfig()
        val handler = remoteConfig.handler
        val keyName = "app_configs"

        // Activated values are read first, then the defaults, else an empty string
        val activated = ConfigValueHandler.getCachedContainer(handler.activatedCache)
        var savedConfigJson: String? = if (activated != null) {
            try {
                activated.configs.getString(keyName)
            } catch (e: JSONException) {
                // A missing key throws JSONException. It is treated as absent so the lookup falls
                // through to the defaults.
                null
            }
        } else {
            null
        }

        // Listeners are notified only when the activated value exists. The defaults path notifies
        // no one.
        if (savedConfigJson != null) {
            // Notify the registered listeners with the activated container
            val activatedContainer = ConfigValueHandler.getCachedContainer(handler.activatedCache)
            if (activatedContainer != null) {
                // Holding the listeners lock keeps registrations made during iteration from
                // disturbing the loop.
                synchronized(handler.listeners) {
                    for (listener in handler.listeners) {
                        // Each listener runs on the handler's executor, so this method does not
                        // wait for the listeners to finish.
                        handler.executor.execute(ListenerTask(22, listener, activatedContainer))
                    }
                }
            }
        } else {
            val defaults = ConfigValueHandler.getCachedContainer(handler.defaultsCache)
            savedConfigJson = if (defaults != null) {
                try {
                    defaults.configs.getString(keyName)
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            if (savedConfigJson == null) {
                Log.w("FirebaseRemoteConfig", "No value of type 'String' exists for parameter key 'app_configs'.")
                // The empty string still goes to deserialize rather than returning early.
                savedConfigJson = ""
            }
        }
        return savedConfigJson
}
