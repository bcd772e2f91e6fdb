package io.reactivex.rxjava3.internal.operators.observable

import service.ScrapeInteractor

/**
 * Stand-in for the app's selector decryptor and for the holders of its built-in scripts (tiktok
 * 19, imgur 18). The app hides these strings; nothing is decoded here: a plain value (JSON, a
 * script, a pattern) passes unchanged, an encoded one gives "" and the callers' defaults run.
 */
class h_2(@Suppress("UNUSED_PARAMETER") kind: Int) : ScrapeInteractor {
    override fun defaultWebViewScript(): String = ""
    override fun defaultWatchResources(): String = ""

    companion object {
        private val ENCODED = Regex("[A-Za-z0-9+/]{16,}={0,2}")

        @JvmStatic
        fun m(value: String?, @Suppress("UNUSED_PARAMETER") key: String?, @Suppress("UNUSED_PARAMETER") iv: String?): String {
            if (value.isNullOrEmpty()) return ""
            return if (value.length % 4 == 0 && ENCODED.matches(value)) "" else value
        }

        /** The app's encryption (reward file rw.so): its key lives in the native library, so nothing is encrypted here. */
        @JvmStatic
        fun p(value: String?, @Suppress("UNUSED_PARAMETER") key: String?, @Suppress("UNUSED_PARAMETER") iv: String?): String =
            throw IllegalStateException("no cipher key")
    }
}
