/*
 * Keeps two string maps, the defaults and the activated values: setDefaultsAsync replaces the
 * defaults, activate copies them over the activated map and tells each listener which keys
 * changed, and getValue reads the activated map, then the defaults, then an empty static value.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Remote Config (not served here, and no server to fetch from). It holds the
 * defaults the app sets (its bundled res/xml/remote_config_defaults.xml); a fetch completes with
 * them as the activated values, and update listeners are told after each activation.
 */
class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val activated = HashMap<String, String>()
    private val listeners = LinkedHashSet<ConfigUpdateListener>()
    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(values: Map<String, Any?>): Task<Void?> {
        synchronized(this) {
            defaults.clear()
            values.forEach { (k, v) -> if (v != null) defaults[k] = v.toString() }
        }
        return Tasks.forResult(null)
    }

    /** No server: the fetched values are the defaults. */
    fun fetch(): Task<Void?> = Tasks.forResult(null)

    fun activate(): Task<Boolean> {
        val changed: Set<String>
        synchronized(this) {
            changed = (defaults.keys + activated.keys).filter { defaults[it] != activated[it] }.toSet()
            activated.clear()
            activated.putAll(defaults)
        }
        if (changed.isNotEmpty()) {
            val update = ConfigUpdate(changed)
            synchronized(listeners) { listeners.toList() }.forEach { it.onUpdate(update) }
        }
        return Tasks.forResult(changed.isNotEmpty())
    }

    fun fetchAndActivate(): Task<Boolean> = activate()

    fun getValue(key: String): FirebaseRemoteConfigValue = synchronized(this) {
        when {
            // Activated values are copies of the defaults, yet are tagged VALUE_SOURCE_REMOTE.
            activated.containsKey(key) -> FirebaseRemoteConfigValue(activated[key]!!, VALUE_SOURCE_REMOTE)
            defaults.containsKey(key) -> FirebaseRemoteConfigValue(defaults[key]!!, VALUE_SOURCE_DEFAULT)
            else -> FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
        }
    }

    fun getString(key: String): String = getValue(key).asString()

    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        synchronized(listeners) { listeners.add(listener) }
        return ConfigUpdateListenerRegistration { synchronized(listeners) { listeners.remove(listener) } }
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigValue(private val value: String, val source: Int) {
    fun asString(): String = value
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { interval = seconds }
        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}

class ConfigUpdate(val updatedKeys: Set<String>)

class FirebaseRemoteConfigException(message: String) : Exception(message)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}
