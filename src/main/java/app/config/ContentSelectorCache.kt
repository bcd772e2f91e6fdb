package app.config

import android.content.Context
import com.code.domain.app.model.AppConfig
import com.google.gson.Gson
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import logging.RxLogger
import java.io.File

/**
 * Holds the app's current AppConfig: the copy cached in filesDir at start, then each one the
 * ConfigSource loads (remote config), which is cached again and handed to the listeners.
 */
class ContentSelectorCache(private val context: Context, private val configSource: ConfigSource) {

    private val updates = BehaviorSubject.create<AppConfig>()

    var disposables = CompositeDisposable()
        get() {
            if (field.isDisposed) field = CompositeDisposable()
            return field
        }
        private set

    private val cacheFile: File
        get() = File(context.filesDir, CACHE_FILE)

    /** Reads the cached config, if any, so that the first screen can use it at once. */
    fun initialize() {
        try {
            val file = cacheFile
            if (file.exists()) {
                val cached = Gson().fromJson(file.readText(), AppConfig::class.java)
                if (cached != null) {
                    config = cached
                    updates.onNext(cached)
                }
            }
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
    }

    /**
     * Loads the config from its source; without force a config that is already loaded is handed
     * over as it is. The callback gets the new config (or the current one when loading fails).
     */
    fun loadSelectors(force: Boolean = false, callback: ((AppConfig) -> Unit)? = null) {
        if (!force && loaded) {
            callback?.invoke(config)
            return
        }
        disposables.add(configSource.load().subscribe({ newConfig ->
            publish(newConfig)
            callback?.invoke(newConfig)
        }, { error ->
            RxLogger.logError(error)
            callback?.invoke(config)
        }))
    }

    /** Calls the listener with the current config (when there is one) and with every later one. */
    fun AddListener(listener: (AppConfig) -> Unit) {
        disposables.add(updates.subscribe({ listener(it) }, { RxLogger.logError(it) }))
    }

    private fun publish(newConfig: AppConfig) {
        config = newConfig
        loaded = true
        try {
            cacheFile.writeText(Gson().toJson(newConfig))
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
        updates.onNext(newConfig)
    }

    companion object {
        private const val CACHE_FILE = "app_config.json"

        /** The current config; versionCode -1 means none has been loaded or cached yet. */
        @JvmStatic
        var config: AppConfig = AppConfig()

        // The same config under the other names the app reads it by.
        @JvmStatic
        val appConfig: AppConfig get() = config

        @JvmStatic
        val content: AppConfig get() = config

        @JvmStatic
        val instance: AppConfig get() = config

        @JvmStatic
        val current: AppConfig get() = config

        @JvmStatic
        val currentConfig: AppConfig get() = config

        @JvmStatic
        val appContextHolder: AppConfig get() = config

        @Volatile
        private var loaded = false
    }
}
