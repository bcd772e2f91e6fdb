package com.quatera.lib

import org.robolectric.RuntimeEnvironment

/** A test source whose load state the test sets; it counts loads and destroys and records where it was shown. */
class FakeAdSource(name: String, var loaded: Boolean) : AdSource() {
    private val config = AdSourceConfig(RuntimeEnvironment.getApplication(), hashMapOf(), name)
    var loads = 0
    var destroys = 0
    var shownIn: Any? = null

    override fun getConfig(): AdSourceConfig = config
    override fun load() { loads++ }
    override fun isLoaded(): Boolean = loaded
    override fun destroy() { destroys++ }
    override fun showAd(activity: Any?, callback: AdCallback?, objects: HashMap<String, Any>?) { shownIn = activity }
}
