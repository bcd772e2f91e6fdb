package com.quatera.lib

import org.robolectric.RuntimeEnvironment

/** A test source whose load state the test sets; it counts loads and destroys and records where it was shown (each place in [shows]). */
class FakeAdSource(name: String, var loaded: Boolean) : AdSource() {
    private val config = AdSourceConfig(RuntimeEnvironment.getApplication(), hashMapOf(), name)
    var loads = 0
    var destroys = 0
    var shownIn: Any? = null
    val shows = ArrayList<Any?>()

    override fun getConfig(): AdSourceConfig = config
    override fun load() { loads++ }
    override fun isLoaded(): Boolean = loaded
    override fun destroy() { destroys++ }
    override fun showAd(activity: Any?, callback: AdCallback?, objects: HashMap<String, Any>?) { shownIn = activity; shows += activity }
}
