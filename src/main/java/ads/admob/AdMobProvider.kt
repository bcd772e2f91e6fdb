/*
 * Serves as the AdMob entry point that turns each ad format request into a concrete AdSource.
 * Banner and native sources also receive the shared adManager. Rewarded and rewarded-interstitial
 * requests both map to AdmobAdapter with 1, and interstitial requests map to it with 0. initialize
 * configures test devices and starts the Mobile Ads SDK. For an Activity, it then asks the User
 * Messaging Platform for a consent update and keeps the ConsentInformation until the activity is
 * destroyed.
 */
package ads.admob

import com.quatera.lib.AdProvider
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.code.app.view.main.MainActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import android.app.Activity
import android.content.Context

class AdMobProvider : AdProvider() {

  /**
   * Holds a value only between a successful initialize with an Activity and onActivityDestroy.
   */
  var consentInformation: ConsentInformation? = null

  override fun getProviderName(): String = "admob"

  override fun createBanner(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdMobBannerAd(context, config, adManager)

  override fun createNative(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdmobNativeAd(context, config, adManager)

  override fun createRewarded(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdmobAdapter(context, config, 1)

  override fun createRewardedInterstitial(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdmobAdapter(context, config, 1)

  override fun createInterstitial(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdmobAdapter(context, config, 0)

  override fun createAppOpen(
    context: Context,
    config: AdSourceConfig,
  ): AdSource = AdmobAppOpenAd(context, config)

  override fun initialize(context: Context, params: HashMap<String, Any?>) {
    val adIds = ArrayList<String>()
    adIds.add("B3EEABB8EE11C2BE770B684D95219ECB")
    adIds.add("F286B7DBC2D6F536AF8201BE77F3CA4A")
    adIds.add("65B348A79A73FAB64273B79B2F0BB003")
    adIds.add("ECD1ED43EDB95BAC38C4CE839DD1E276")
    adIds.add("A20C22DBDA60EB2FAC27AB1195D100A9")
    adIds.add("DC06526F8F0D867CA03EEC634FA00FB7")
    adIds.add("405E20C80D08AF196DA79C2A5B77653C")
    // The SDK receives this separate list rather than adIds itself.
    val testDeviceIds = ArrayList<String>()
    testDeviceIds.clear()
    testDeviceIds.addAll(adIds)
    // Set globally before MobileAds.initialize, so every later ad request from this app carries
    // the test device list.
    MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build())

    MobileAds.initialize(context.applicationContext)
    // A non-Activity context still initializes the SDK but skips the consent request entirely.
    if (context !is Activity) return
    // Registers two hashed device ids for which the consent flow runs in debug mode.
    val debugSettings = ConsentDebugSettings.Builder(context)
      .addTestDeviceHashedId("3A5F7C64653DF67C2354642407D29B39")
      .addTestDeviceHashedId("8A19315974E96F7888EF61E4EA5184F6")
      .build()
    val requestParameters = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
    val info = UserMessagingPlatform.getConsentInformation(context)
    consentInformation = info
    // Failures are ignored: ads then run without a consent update.
    info.requestConsentInfoUpdate(context, requestParameters, ConsentCallback(this, context)) { }
  }

  override fun onActivityDestroy(activity: MainActivity) {
    super.onActivityDestroy(activity)
    // Dropped here so the provider does not keep consent state past the activity.
    consentInformation = null
  }

  /**
   * Does nothing for a non-Activity context; a loaded form is handed to a new ConsentCallback.
   */
  fun showConsentForm(context: Context) {
    if (context !is Activity) return
    // When no form can be built, nothing is shown.
    UserMessagingPlatform.loadConsentForm(context, ConsentCallback(this, context)) { }
  }
}
