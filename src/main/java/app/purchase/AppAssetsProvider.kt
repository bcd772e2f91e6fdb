/*
 * Supplies an AdManager whose ad sources are AdMob first, then Unity. Each read of adSources
 * builds a new list with new provider instances.
 */
package app.purchase

import app.adnetwork.unity.UnityAdProvider
import ads.admob.AdMobProvider
import com.quatera.lib.AdManager
import com.quatera.lib.AdProvider
import com.code.domain.logic.model.AppAssets

class AppAssetsProvider(val appAssets: AppAssets) : AdManager() {
    override val adSources: ArrayList<AdProvider>
        get() = arrayListOf(
            AdMobProvider(),
            UnityAdProvider(),
        )
}
