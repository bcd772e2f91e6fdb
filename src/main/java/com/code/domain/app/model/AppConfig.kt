package com.code.domain.app.model

/**
 * Gson builds this class through its no-arg constructor, so these defaults and the init block
 * apply first. JSON values then overwrite only the keys present.
 */
class AppConfig {
    /**
     * Stays at EMPTY_CONFIG_VERSION (-1) unless a versionCode is set.
     */
    var versionCode: Int = EMPTY_CONFIG_VERSION

    var versionName: String = "1.0.0"

    // update required
    var forceUpdate: Boolean = false

    var forceUpdateVersion: Int = 0

    // cancellable update
    var forceUpdateCancellable: Boolean = true

    var appStoreUrl: String? = null

    var updateTitle: String? = null

    var updateMessage: String? = null

    var updateUrl: String? = null

    var site: String? = null

    // privacy url
    var privacy: String? = null

    // terms url
    var terms: String? = null

    // enabled advertisement sources
    var enabledAdSources: ArrayList<String> = ArrayList()

    // banner advertisement sources
    var bannerAdSources: ArrayList<String> = ArrayList()

    // fullscreen advertisement sources
    var fullscreenAdSources: ArrayList<String> = ArrayList()

    // native details advertisement sources
    var nativeDetailsAdSources: ArrayList<String> = ArrayList()

    // native banner advertisement sources
    var nativeBannerAdSources: ArrayList<String> = ArrayList()

    // rewarded advertisement sources
    var rewardedAdSources: ArrayList<String> = ArrayList()

    // App Open advertisement sources
    var appOpenAdSources: ArrayList<String> = ArrayList()

    // enabled banner on collapsible area
    var adCollapsibleBanner = false

    var adCollapsibleSessionManaged = false

    var adCollapsibleSessionManagedTimeout: Long = 300000

    /**
     * An explicit JSON null replaces the empty default with null.
     */
    var apps: ArrayList<App>? = ArrayList()

    // facebook url
    var facebookUrl: String? = null

    // twitter url
    var twitterUrl: String? = null

    // developer site
    var developerSite: String? = null

    // show rating popup dialog
    var showRating = true

    var forceRating = false

    var adSeed = 8

    // maximum number of message displays
    var forceRatingMax = -1

    var forceRatingSkips = 2

    // number of launches required before initial rating
    var launchMax = 1

    // actions required before initial rating
    var actionMax = 1

    var exitType = 1

    var reviewMsg = false

    // use the native Android api to show rating
    var reviewApi = true

    var prefReso = true

    var spopn = true

    /**
     * A boolean define if we show big or small media in feeds
     */
    var adFeedBigMedia = true

    /**
     * the first item position for inserting advertisement in feeds
     */
    var adFeedFirstItem = 10

    /**
     * the number of items to rotate for inserting advertisement in feeds
     */
    var adFeedRotateNumber = 10

    var ibsub = true

    var enableExcl = true

    var reviewFbk = 3

    /**
     * The default holds a single button label.
     */
    var reviewButtons = arrayListOf("[ ⭐⭐⭐⭐⭐ ]")

    var review5 = true

    var genps: ArrayList<ContentSelector>? = null

    var ins: ContentSelector? = null

    var kik: ContentSelector? = null

    var nimtv: ContentSelector? = null

    var pis: ContentSelector? = null

    var snk: ContentSelector? = null

    var rits: ContentSelector? = null

    var tiks: ContentSelector? = null

    var bya: ContentSelector? = null

    var tbls: ContentSelector? = null

    var imgr: ContentSelector? = null

    var tws: ContentSelector? = null

    var twchs: ContentSelector? = null

    var oml: ContentSelector? = null

    var fbs: ContentSelector? = null

    var trill: ContentSelector? = null

    var reviewMessages: ArrayList<String>? = null

    var reviewTitles: ArrayList<String>? = null

    var instagramVideoPattern: String? = null

    var pinterestPinPattern: String? = null

    var pinterestPinDirectUrl: String? = null

    var pinterestPinShortUrl: String? = null

    var rwdCf: String? = null

    var rwdBis: String? = null

    var appListTitle: String? = null

    var pisWsOnl = false

    var hasRqLgn = false

    var promotion: Promotion? = null

    // admob is enabled by default for these placements
    init {
        // A JSON array for one of these keys replaces the whole list instead of appending to the
        // "admob" entry.
        enabledAdSources.add("admob")
        bannerAdSources.add("admob")
        fullscreenAdSources.add("admob")
        // This replaces the list from the initializer, so the result is still a single "admob"
        // entry.
        appOpenAdSources = ArrayList()
        appOpenAdSources.add("admob")
    }

    companion object {
        /**
         * The versionCode sentinel for a config with no version set.
         */
        const val EMPTY_CONFIG_VERSION = -1
    }
}
