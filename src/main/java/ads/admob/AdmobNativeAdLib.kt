// The Google Mobile Ads AdLoader internals that AdmobNativeAd had inlined (building the loader,
// its loading check and request). AdmobNativeAd now calls the public AdLoader API of the stand-in;
// this file stays out of the build (out.txt).
package ads.admob

import L4.F0_2
import L4.G0_2
import L4.H
import L4.T0_2
import L4.U0
import L4.e1_2
import L4.i1_2
import L4.k_2
import L4.r_2
import android.os.RemoteException
import com.google.android.gms.internal.ads.Ba_2
import com.google.android.gms.internal.ads.g9_2

/**
 * The loader is built once, in init, with a native-ad listener and a load listener. requestAds
 * reuses it for every request.
 */
internal class AdmobNativeAdLib(private val context: Context, private val config: AdSourceConfig) {
    private val adLoader: F4.d_2

    init {
        val client = r_2.f.b
        val builder = k_2(client, context, adId, Ba_2()).d(context, false) as H
        val nativeAdListener = MultiDispatcher(this, 22)
        // A RemoteException while adding a listener is only logged. The loader is then still
        // built, just without that listener.
        try {
            builder.Q3(g9_2(nativeAdListener, 1))
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to add google native ad listener", e)
        }
        val adListener = NativeAdLoadListener(this, 2)
        try {
            builder.b1(e1_2(adListener))
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to set AdListener.", e)
        }
        // If building fails, a fallback loader over T0_2(U0()) is used instead, so adLoader is
        // never left unset.
        adLoader = try {
            F4.d_2(context, builder.zze())
        } catch (e: RemoteException) {
            P4.i_2.g("Failed to build AdLoader.", e)
            F4.d_2(context, T0_2(U0()))
        }
    }

    fun requestAds(availableSlot: Int) {
        // A failed check counts as "not loading", so the request below still goes ahead.
        val isLoading = try {
            adLoader.b.a()
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to check if ad is loading.", e)
            false
        }
        // Returns early while a load is in progress, so two loads never overlap on this loader.
        if (isLoading) return
                val request = G0_2(
                    E1.d_2(5).e as F0_2
                )
                try {
                    // availableSlot is passed through unchanged as the second argument. A
                    // RemoteException here is only logged, and the caller gets no error.
                    adLoader.b.c4(i1_2.a(adLoader.a, request), availableSlot)
                } catch (e: RemoteException) {
                    P4.i_2.g("Failed to load ads.", e)
                }
    }
}
