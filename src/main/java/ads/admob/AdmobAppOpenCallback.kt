package ads.admob

import app.log.Logger
import com.google.android.gms.internal.ads.U5_2
import java.util.Date

class AdmobAppOpenCallback(
    private val appOpenAd: AdmobAppOpenAd,
) : H4.a_2() {
    override fun c(error: F4.j) {
        Logger.log("Admob open app error ${error.c}")
    }

    /**
     * The load time recorded here starts the 4-hour expiry checked by AdmobAppOpenAd.
     */
    override fun f(ad: Any) {
        appOpenAd.loadedAd = ad as U5_2
        appOpenAd.loadTime = Date().time
    }
}
