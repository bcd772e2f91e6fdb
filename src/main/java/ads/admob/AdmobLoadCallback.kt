package ads.admob

import app.ads.RewardedAdLoadCallback
import com.code.app.view.download.CallbackAction
import com.google.android.gms.internal.ads.Fc

/**
 * Reports a rewarded load to the callback: null on success, or the error's c as the message on
 * failure.
 */
class AdmobLoadCallback(
    adapter: AdmobAdapter,
    private val callback: CallbackAction
) : RewardedAdLoadCallback(adapter, 2) {
    override fun setLoadedAd(loadedAd: Fc) {
        callback.invoke(null)
    }

    override fun c(adError: F4.j) {
        callback.invoke(adError.c as String?)
    }

    override fun f(o: Any) {
        setLoadedAd(o as Fc)
    }
}
