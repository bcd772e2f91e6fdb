package service

/** A service's built-in WebView script and watched resources, used when no selector is cached. */
interface ScrapeInteractor {
    fun defaultWebViewScript(): String
    fun defaultWatchResources(): String
}
