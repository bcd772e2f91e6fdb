// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no registry here serves. Only the
// members the app calls. There is no ad server: initialization completes, every load fails with
// NO_FILL at once and every show fails as not ready.
package com.unity3d.ads

import android.app.Activity
import android.content.Context

/**
 * Imitates the Unity Ads entry point without an ad server: initialize reports completion at once
 * for any game id, unlike the real SDK, which initializes asynchronously and can fail. load always
 * fails with NO_FILL, and show always fails with NOT_READY.
 */
object UnityAds {
    var isInitialized = false
        private set

    @JvmStatic
    fun initialize(context: Context, gameId: String?, testMode: Boolean, listener: IUnityAdsInitializationListener?) {
        isInitialized = true
        listener?.onInitializationComplete()
    }

    @JvmStatic
    fun load(placementId: String?, listener: IUnityAdsLoadListener?) {
        listener?.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement $placementId")
    }

    @JvmStatic
    fun show(activity: Activity, placementId: String?, listener: IUnityAdsShowListener?) {
        listener?.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement $placementId is not ready")
    }

    enum class UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }
    enum class UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }
    enum class UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR }
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String?)
    fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError, message: String)
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError, message: String)
    fun onUnityAdsShowStart(placementId: String?)
    fun onUnityAdsShowClick(placementId: String?)
    fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState)
}
