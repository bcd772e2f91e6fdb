/*
 * Per-site scrape settings as three mutable Gson classes: ContentSelector holds strings, flags and
 * optional delays, and nests a ContentPattern of pattern strings and a RequireLoginInfo.
 */
package com.code.domain.app.model

/**
 * A site's scrape settings from the remote `app_configs` JSON (Gson). The string fields holding
 * scripts, lists and maps are stored encoded and pass the decryptor before use.
 */
class ContentSelector {
    /**
     * parser, ws, wr and cv default to empty text rather than null, so they can be tested for
     * emptiness without a null check.
     */
    var parser: String = ""
    var ws: String = ""
    var wsjn: String? = null
    var wr: String = ""
    var cv: String = ""
    var erls: String? = null
    var cvEx: String? = null
    var bl: String? = null
    var bljn: String? = null
    var uapc: String? = null
    var uamob: String? = null
    var useWSPE: Boolean = false
    var useWSJNPE: Boolean = false
    var useUAPC: Boolean = false
    var allowAds: Boolean = false
    var useIdTit: Boolean = false
    var patlv2: Boolean = false
    var dlHl: Boolean = false
    var vidato: Boolean = false
    var jnpes: List<String>? = null
    /**
     * Nullable, so a missing key stays null and can be told apart from a delay of 0.
     */
    var wsDla: Long? = null
    var wsjnDla: Long? = null
    var pat: ContentPattern? = null
    var patIf: String? = null
    var rlgnIf: String? = null
    var rlgnInfo: RequireLoginInfo? = null
    var repostSite: String? = null
    var repostSitePrefer: Boolean = false
    var repostAppPkg: String? = null
    var repostAppPkgLite: String? = null
    var repostAppName: String? = null
    var repostIntent: String? = null
}

class ContentPattern {
    var patSupportUrl: String? = null
    var patPostId: String? = null
    var patPostIdLevel2: String? = null
    var patShortUrl: String? = null
    var patDirUrl: String? = null
}

class RequireLoginInfo {
    /**
     * A Boolean? so an absent value is null, distinct from false.
     */
    var rqLgnDtaWw: Boolean? = null
    var rqLgnUrl: String? = null
    var rqLgnRdUrl: String? = null
    var rqLgnCDs: List<String>? = null
    var rqLgnCSgdIPat: String? = null
}
