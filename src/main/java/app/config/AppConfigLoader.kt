package app.config

import android.util.Log

import com.bumptech.glide.e_2
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector

import configcache.ConfigValueHandler

import core.AppLaunchSettings

import dispatch.ListenerTask

import org.json.JSONException

import remoteconfig.RemoteConfigProvider

/**
 * Handles loading and parsing the remote AppConfig from Firebase Remote Config.
 */
class AppConfigLoader(val dataUtils: DataUtils) {

    fun loadConfig(): AppConfig {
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

        val appConfig = dataUtils.deserialize(savedConfigJson, AppConfig::class.java)

        appConfig?.let { config ->
            // Helper to reduce repetition
            val parse = { selector: ContentSelector ->
                e_2.e(dataUtils, selector)
            }

            parse(config.pis)
            parse(config.ins)
            parse(config.fbs)
            parse(config.tiks)
            parse(config.tws)
            parse(config.twchs)
            parse(config.rits)
            parse(config.tbls)
            parse(config.bya)
            parse(config.nimtv)
            parse(config.oml)
            parse(config.imgr)
            parse(config.trill)
            parse(config.kik)
            
            // A null genps list is skipped.
            config.genps?.forEach { genp ->
                parse(genp)
            }
        }

        // Never returns null. A null deserialize result yields a fresh AppConfig.
        return appConfig ?: AppConfig()
    }
}
