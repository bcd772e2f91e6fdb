/*
 * Connects Unity Ads callbacks to the app's ad instance and callback. The load listeners keep
 * UnityAdInstance.loaded in line with each load result. The interstitial show listener starts a
 * new load whenever a show ends or fails. The rewarded show listener reports showing, reward and
 * failure to the AdCallback. The initialization listener only logs.
 */
package app.adnetwork.unity

import android.util.Log
import com.quatera.lib.AdCallback
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

/**
 * Every log line from these listeners uses this tag.
 */
private const val TAG = "UnityAds"

/** Marks the instance loaded or not when a load ends. */
class UnityLoadListener(private val instance: UnityAdInstance) : IUnityAdsLoadListener {
    override fun onUnityAdsAdLoaded(placementId: String?) {
        instance.loaded = true
    }

    override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError, message: String) {
        Log.w(TAG, "load failed for $placementId: $error $message")
        // Nothing retries here, so loaded stays false until another load succeeds.
        instance.loaded = false
    }
}

/** A load that reports its end: null when an ad loaded, else the error message. */
class LoadAndWaitListener(private val instance: UnityAdInstance, private val callback: (String?) -> Unit) : IUnityAdsLoadListener {
    override fun onUnityAdsAdLoaded(placementId: String?) {
        instance.loaded = true
        // A null result means success. The failure branch passes the message, so callers tell the
        // two outcomes apart by null.
        callback(null)
    }

    override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError, message: String) {
        instance.loaded = false
        callback(message)
    }
}

/** Interstitial show: loads the next ad when this one ends. */
class ShowListener(private val instance: UnityAdInstance) : IUnityAdsShowListener {
    override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError, message: String) {
        Log.w(TAG, "show failed for $placementId: $error $message")
        // A failed show still requests a new ad, so the next interstitial is loaded either way.
        instance.load()
    }

    override fun onUnityAdsShowStart(placementId: String?) {}

    override fun onUnityAdsShowClick(placementId: String?) {}

    override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState) {
        // Any completion state, whether skipped or finished, loads the next ad.
        instance.load()
    }
}

/** Rewarded show: a completed ad earns the reward (event 2); a failure reports -1. */
class ShowCallbackListener(private val callback: AdCallback?, private val instance: UnityAdInstance) : IUnityAdsShowListener {
    override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError, message: String) {
        Log.w(TAG, "show failed for $placementId: $error $message")
        // The error enum's ordinal is reported as the code.
        callback?.onResult(-1, error.ordinal)
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        callback?.onAdShowing(0, 0)
    }

    override fun onUnityAdsShowClick(placementId: String?) {}

    override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState) {
        // The shown ad is used up, so loaded is cleared whatever the state. Unlike ShowListener,
        // this does not start a reload.
        instance.loaded = false
        // Only COMPLETED earns the reward; a skipped show ends without event 2.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) callback?.onAdEvent(2, 1)
    }
}

class UnityInitListener : IUnityAdsInitializationListener {
    override fun onInitializationComplete() {
        Log.i(TAG, "initialized")
    }

    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
        // A failed initialization is only logged and nothing retries.
        Log.w(TAG, "initialization failed: $error $message")
    }
}
