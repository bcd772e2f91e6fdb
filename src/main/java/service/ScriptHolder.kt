package service

/** A service's built-in script (o) and watched resources (z) under their R8 names. */
interface ScriptHolder : ScrapeInteractor {
    fun o(): String
    fun z(): String

    override fun defaultWebViewScript(): String = o()
    override fun defaultWatchResources(): String = z()
}
