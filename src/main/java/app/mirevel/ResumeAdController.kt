package app.mirevel

import android.app.Activity
import android.app.Application
import android.content.Intent
import app.purchase.AdsEligibility
import app.resume.ResumeAdCallback
import app.task.AdSourceBuffer
import app.util.getInputUrl
import com.code.app.MainApplication
import com.code.app.view.download.DownloadFragment
import ads.admob.AdmobAppOpenAd

class ResumeAdController(val application: Application, val adState: AdsEligibility) {
    val cache = AdSourceBuffer(16, false)
    /**
     * One-shot flag: the next showResumeAd call only clears it and returns.
     */
    var suppressNext = false
    var resumeHandled = false
    var gmsApi: MainApplication? = null
    var activity: Activity? = null

    fun showResumeAd() {
        // Skip if the next Resume event should be ignored.
        if (suppressNext) {
            suppressNext = false
            return
        }

        // Skip if ads can't be shown.
        val rewardManager = adState.rewardAdManager
        if (!adState.shouldShowAds() || rewardManager.get().reward.isValidRedeemed)
            return

        // Start loading a source if none is ready yet
        if (!cache.hasReadySource()) {
            if (adState.shouldShowAds() && !rewardManager.get().reward.isValidRedeemed) {
                if (adState.shouldShowAds()) {
                    cache.releaseAll(adState)
                }
            }
            // Nothing is shown on this call even after loading starts; a later resume uses the
            // loaded source.
            return
        }

        activity?.javaClass?.name

        // Check whether the current activity state allows showing the ad
        val currentActivity = activity
        // Despite the name, true means the ad is shown. It stays true when gmsApi is null, and
        // with no activity nothing runs.
        var doSkip = true
        if (currentActivity != null) {
            doSkip = gmsApi?.let {
                val app = it
                val action = currentActivity.intent?.action
                val copiedUrl = app.preferences.get().getString("last_cancelled_copied_url", null)
                val url = currentActivity.getInputUrl()
                // A URL equal to the last cancelled copied URL skips the support check, so it
                // cannot block the ad.
                val hasReplacer = if (url != null && !url.equals(copiedUrl)) {
                    app.socialInteractor.get().isServiceIncluded(url)
                } else {
                    false
                }

                // Show only with no download dialog, no app-open ad showing, no share, view or
                // search intent action, and an input URL that is absent or matches the cancelled one.
                !DownloadFragment.isShowing &&
                        !AdmobAppOpenAd.showing &&
                        action != Intent.ACTION_SEND &&
                        action != Intent.ACTION_VIEW &&
                        action != Intent.ACTION_SEARCH &&
                        action != Intent.ACTION_WEB_SEARCH &&
                        !hasReplacer &&
                        (url == null || copiedUrl == url)
            } ?: doSkip
        }

        if (doSkip) {
            activity?.run {
                try {
                    // Exceptions from showing are dropped, so resume handling never fails.
                    cache.findFirstAvailable(adState)?.showAd(
                        this,
                        ResumeAdCallback(this@ResumeAdController),
                        null
                    )
                } catch (exceptionWhileShowing: Throwable) {
                    // Ignored
                }
            }
        }
    }
}
