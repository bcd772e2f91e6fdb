package com.code.data.scrapper

/**
 * What the WebView scraper runs on a page and how its output is filtered, built from a selector.
 */
class ContentParser {
    var script: String = ""
    var webviewScript: String = ""
    var webViewScriptJson: String = ""
    var blacklistFiles: String? = null
    var blacklistJsonFiles: String? = null
    var urlErrors: List<String> = ArrayList()
    var watchResources: List<String> = ArrayList()
    var urlConverter: Map<String, String> = HashMap()
    var urlConverterExtra: Map<String, Map<String, String>> = HashMap()
    var useWSPageEvent: Boolean = false
    var useWSJNPageEvent: Boolean = false
    var useWSJNPageEvents: List<String> = ArrayList()
    var useUAPC: Boolean = false
    var allowAds: Boolean = false
    var vidato: Boolean = false
    var uapc: String? = null
    var uamob: String? = null
    var wsDelay: Long? = null
    var wsjnDelay: Long? = null
}
