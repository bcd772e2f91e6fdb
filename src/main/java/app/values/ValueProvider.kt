package app.values

import service.ScrapeInteractor

/** A service's built-in watched resources (getValue) and script (getData). */
interface ValueProvider : ScrapeInteractor {
    fun getValue(): String
    fun getData(): String

    override fun defaultWebViewScript(): String = getData()
    override fun defaultWatchResources(): String = getValue()
}
