/*
 * Reads the app_configs string from Firebase Remote Config, deserializes it into an AppConfig
 * through DataUtils, and passes each ContentSelector field, plus every genps entry, to e_2.e with
 * the same DataUtils. The return values of those calls are discarded.
 */
package app.config

import android.util.Log

import com.bumptech.glide.e_2
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Handles loading and parsing the remote AppConfig from Firebase Remote Config.
 */
class AppConfigLoader(val dataUtils: DataUtils) {

    fun loadConfig(): AppConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val keyName = "app_configs"

        // Activated values are read first, then the defaults, else an empty string
        val value = remoteConfig.getValue(keyName)
        // Only a value whose source is remote is taken here. A default or static source leaves
        // this null.
        var savedConfigJson: String? = if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            value.asString()
        } else {
            null
        }

        if (savedConfigJson == null) {
            savedConfigJson = if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                value.asString()
            } else {
                null
            }
            // Reaching here means the source was neither remote nor default, so deserialize gets
            // an empty string instead of null.
            if (savedConfigJson == null) {
                Log.w("FirebaseRemoteConfig", "No value of type 'String' exists for parameter key 'app_configs'.")
                savedConfigJson = ""
            }
        }

        val appConfig = dataUtils.deserialize(savedConfigJson, AppConfig::class.java)

        // When deserialization returns null, every parse call is skipped.
        appConfig?.let { config ->
            // Helper to reduce repetition
            val parse = { selector: ContentSelector? ->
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
            
            // A null genps list is skipped, and each entry gets the same call as the fields above.
            config.genps?.forEach { genp ->
                parse(genp)
            }
        }

        // Callers always receive a non-null AppConfig, which is the no-argument default when
        // deserialization failed.
        return appConfig ?: AppConfig()
    }
}
