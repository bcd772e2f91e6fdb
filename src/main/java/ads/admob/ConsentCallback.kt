package ads.admob

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/**
 * After the consent update, loads the form when one is available; once loaded, shows it when
 * consent is required.
 */
class ConsentCallback(private val provider: AdMobProvider, private val activity: Activity) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        if (provider.consentInformation?.isConsentFormAvailable == true) {
            provider.showConsentForm(activity)
        }
    }

    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        if (provider.consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            form.show(activity) { }
        }
    }
}
