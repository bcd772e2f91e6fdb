package com.quatera.lib

abstract class AdSource {

    abstract fun getConfig(): AdSourceConfig

    /**
     * Sources are equal when their configs are equal. The method is final so it stays consistent
     * with `hashCode`.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdSource) return false
        return getConfig() == other.getConfig()
    }

    final override fun hashCode(): Int = getConfig().hashCode()

    abstract fun load()

    abstract fun isLoaded(): Boolean

    abstract fun destroy()

    /**
     * Loads and reports the end to [callbackAction]: null when an ad is ready, else a message.
     * Throws unless a subclass overrides it.
     */
    open fun loadAndWait(callbackAction: (String?) -> Unit) {
        throw IllegalStateException("This ad source does not implement load and wait")
    }

    abstract fun showAd(activity: Any?, callback: AdCallback?, objects: HashMap<String, Any>?)
}
