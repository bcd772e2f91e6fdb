/*
 * Reads one ad source's app id, ad id and cache limit from a flat string map, using keys built
 * from the source name and type, and defines equality over name, type, app id and ad id.
 */
package com.quatera.lib

import android.content.Context
import android.provider.Settings
import app.util.md5Hex
import java.util.Locale

class AdSourceConfig(context: Context, params: HashMap<String, String>, var adSourceName: String, val type: AdSourceType = AdSourceType.Banner) {

    val appId: String?
    val adId: String?
    var maxCache: Int = 3

    init {
        val prefix = "${adSourceName}_"
        // With name "foo" and type Banner, the keys are foo_app_id, foo_banner_id and
        // foo_banner_max_cache; Locale.ROOT keeps the lowercased type name the same whatever the
        // device locale.
        val idPrefix = "${prefix}${type.name.lowercase(Locale.ROOT)}_"

        this.appId = params["${prefix}app_id"]
        this.adId = params["${idPrefix}id"]

        val maxCacheStr = params["${idPrefix}max_cache"]
        // A missing or non-numeric value leaves the default of 3.
        val maxCache = maxCacheStr?.let { it.toIntOrNull() }
        if (maxCache != null) {
            this.maxCache = maxCache.toInt()
        }

        var testDeviceId: String? = null
        val androidId: String? = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        if (androidId != null) {
            try {
                if (androidId.isNotEmpty()) {
                    testDeviceId = md5Hex(androidId).uppercase(Locale.ROOT)
                }
            } catch (e: Exception) {
            }
        }

        val testAdId = params["${idPrefix}id_test"]
    }

    /**
     * maxCache is left out here, as in hashCode, so AdSource equality also ignores cache size.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this)
            return true
        if (other !is AdSourceConfig)
            return false
        return (appId == (other as? AdSourceConfig)?.appId) &&
            adId == other.adId &&
            adSourceName == other.adSourceName &&
            type == other.type
    }

    override fun hashCode(): Int {
        var result = adSourceName.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + (appId?.hashCode() ?: 0)
        result = result * 31 + (adId?.hashCode() ?: 0)
        return result
    }
}
