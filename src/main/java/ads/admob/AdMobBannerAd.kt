/*
 * Builds a Google AdMob banner inside a caller-supplied container and starts its load on every
 * showAd call. Request params choose the size: a medium rectangle, the auto_size form, or an
 * anchored adaptive size computed from the container width and screen height. When a collapsible
 * banner is asked for, network extras are attached. Under session management, the collapsible
 * request id is reused per container tag until the timeout window lapses. sessionIds and
 * sessionStartTime carry that state across calls, and load() empties the id map without restarting
 * the window.
 */
package ads.admob

import app.ads2.ReleaseOnDetach
import com.quatera.lib.AdCallback
import com.quatera.lib.AdManager
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdViewContainer
import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.util.UUID

class AdMobBannerAd(
  context: Context,
  val adConfig: AdSourceConfig,
  val displayConfig: AdManager?,
) : AdSource() {

  val appContext: Context = context.applicationContext

  // Collapsible banner request ids, keyed by the container tag.
  val sessionIds = LinkedHashMap<String, String>()
  /**
   * Set at construction and reset only when a session-managed request finds the window expired;
   * load() leaves it unchanged.
   */
  var sessionStartTime = System.currentTimeMillis()

  override fun load() {
    sessionIds.clear()
  }

  override fun getConfig(): AdSourceConfig = adConfig

  override fun showAd(
    container: Any?,
    callback: AdCallback?,
    params: HashMap<String, Any>?,
  ) {
    // The container must be an AdViewContainer and also a View, since it is cast to View below;
    // any other type throws.
    if (container !is AdViewContainer) {
      throw IllegalArgumentException(
        "Banner ad requires a BannerAdDisplay container",
      )
    }

    // Apply display configuration from dialog
    displayConfig?.let { container.setup(it) }

    val googleAdView = AdView(container.viewContext)
    val parentView = container as View

    val useMrec = params?.get("use_mrec") == true
    val autoSize = params?.get("auto_size") == true

    val adSize: AdSize
    if (!useMrec && !autoSize) {
      val displayMetrics = appContext.resources.displayMetrics
      val density = displayMetrics.density
      // Before layout the width is 0, so the screen width in pixels is used instead, then
      // converted to dp.
      val viewWidth = parentView.width.toFloat()
      val calculatedWidth =
        ((if (viewWidth == 0f) displayMetrics.widthPixels.toFloat() else viewWidth) / density).toInt()

      val resources = (appContext.applicationContext ?: appContext).resources
      val screenMetrics = resources?.displayMetrics
      val screenHeightDp = if (resources != null && screenMetrics != null && resources.configuration != null) {
        Math.round(screenMetrics.heightPixels / screenMetrics.density)
      } else {
        -1
      }

      // A missing Resources, DisplayMetrics or Configuration gives -1, and the banner is then
      // requested with AdSize.INVALID.
      if (screenHeightDp == -1) {
        adSize = AdSize.INVALID
      } else {
        // Anchored adaptive banner height for the available width,
        // capped at 15% of the screen height and at least 50dp.
        val maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f))
        // Example: 392dp width on an 851dp-tall screen gives maxHeight min(90, 128) = 90 and
        // widthBasedHeight round(392/320*50) = 61, so the size is 392x61.
        val widthBasedHeight = when {
          calculatedWidth > 655 -> Math.round(calculatedWidth / 728.0f * 90.0f)
          calculatedWidth > 632 -> 81
          calculatedWidth > 526 -> Math.round(calculatedWidth / 468.0f * 60.0f)
          calculatedWidth > 432 -> 68
          else -> Math.round(calculatedWidth / 320.0f * 50.0f)
        }
        adSize = AdSize(
          calculatedWidth,
          Math.max(Math.min(widthBasedHeight, maxHeight), 50),
        )
      }
      adSize.isAdaptive = true
    } else if (useMrec) {
      adSize = AdSize.MEDIUM_RECTANGLE
    } else {
      // Taken only when auto_size is true and use_mrec is not.
      adSize = AdSize(-1, -2)
    }
    googleAdView.setAdSize(adSize)

    // Throws a NullPointerException if the config has no ad id.
    googleAdView.setAdUnitId(adConfig.adId!!)

    googleAdView.setAdListener(BannerAdListener(container, callback, googleAdView))

    // The AdView is destroyed as soon as it detaches from its window.
    googleAdView.addOnAttachStateChangeListener(ReleaseOnDetach { googleAdView.destroy() })

    // A missing or non-String tag makes every collapsible request get a fresh id.
    val id = container.adContainer.tag as? String
    val adRequest = AdRequest.Builder()
    val wantsCollapsible =
      (params?.get("collapsible_banner") as? Boolean) == true
    // Collapsible extras are never added to a medium rectangle.
    if ((params?.get("use_mrec") as? Boolean) != true && wantsCollapsible) {
      val showSessionManagedCollapsibleBanner =
        (params?.get("collapsible_banner_session_managed") as? Boolean) == true
      // Only a Long value is accepted; an Int or other type falls back to 300000 ms (five
      // minutes).
      val timeout =
        params?.get("collapsible_banner_session_managed_timeout") as? Long
          ?: 300000L

      // Reuse the request id per container within a session so the banner
      // is not expanded again on every load.
      val collapsibleRequestId = if (showSessionManagedCollapsibleBanner && id != null) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - sessionStartTime >= timeout) {
          sessionIds.clear()
          sessionStartTime = System.currentTimeMillis()
        }
        if (sessionIds.containsKey(id)) {
          sessionIds[id]!!
        } else {
          val newRequestId = UUID.randomUUID().toString()
          sessionIds[id] = newRequestId
          newRequestId
        }
      } else {
        UUID.randomUUID().toString()
      }

      val extras = Bundle()
      extras.putString("collapsible", "bottom")
      extras.putString("collapsible_request_id", collapsibleRequestId)
      adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }

    // Load results reach the callback through the BannerAdListener set above.
    googleAdView.loadAd(adRequest.build())
  }

  /**
   * Always reports loaded, whether or not an ad has arrived.
   */
  override fun isLoaded(): Boolean = true

  override fun destroy() {
    // No resources to clean up
  }
}
