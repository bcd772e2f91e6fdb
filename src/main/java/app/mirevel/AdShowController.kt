package app.mirevel

import app.purchase.AdsEligibility
import app.task.AdSourceBuffer
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdViewContainer

/** The banner slot: shows the chosen source in a banner view, or hides the view when there is none. */
class AdShowController(val adState: AdsEligibility) {
    val cache = AdSourceBuffer(16, false)

    /**
     * The collapsible-banner keys come from the eligibility settings (set from the app config by
     * MainStartupAction). A failed load hides the view again.
     */
    fun show(source: AdSource?, view: Any?, allowRefresh: Boolean) {
        val container = view as? AdViewContainer
        if (source == null) {
            container?.setAdVisible(false)
            return
        }
        val params = hashMapOf<String, Any>(
            "use_mrec" to allowRefresh,
            "collapsible_banner" to adState.isPaused,
            "collapsible_banner_session_managed" to adState.isReady,
            "collapsible_banner_session_managed_timeout" to adState.lastShownTime,
        )
        source.showAd(view, object : AdCallback {
            override fun onEvent(type: Int, value: Int) {
                if (type == -1) container?.setAdVisible(false)
            }
        }, params)
    }
}
