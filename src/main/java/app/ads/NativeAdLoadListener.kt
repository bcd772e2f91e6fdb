package app.ads

import ads.admob.AdmobNativeAd
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** Ad listener of a native-ad loader: logs failed loads. */
class NativeAdLoadListener(private val source: AdmobNativeAd) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("Admob", "Admob Native Ad ${source.getConfig().adSourceName} error ${error.code} ${error.message}")
    }
}
