/*
 * Named WebView page events, each with a callback-style title that toString returns and fromString
 * matches.
 */
package com.code.data.scrapper.adblock

enum class PageEvent(val title: String) {
    GENERAL("onWebEvent"),
    DOM_LOADED("onDOMLoaded"),
    COMMIT_VISIBLE("onPageCommitVisible"),
    LOAD_RESOURCE("onLoadResource"),
    FINISHED_LOAD("onPageFinished");

    companion object {
        /**
         * Matches case-insensitively on title or enum name, so "ondomloaded" and "dom_loaded" both
         * give DOM_LOADED; unknown text gives null.
         */
        fun fromString(text: String): PageEvent? {
            return PageEvent.entries.find {
                it.title.equals(text,true) || it.name.equals(text, true)
            }
        }
    }

    override fun toString(): String {
        return title
    }
}
