/*
 * Grants one reward on the IO dispatcher and waits for it, so the reward is saved before anything
 * is shown. Without a network it shows a no-connection toast. Otherwise it sets rewardUpdated and
 * replaces the current screen with a new CongratulationFragment. In both cases it then logs a
 * user_rewarded analytics event with the installation id, the rewarded name and value, and a local
 * timestamp.
 */
package com.code.app.view.main.reward

import android.os.Bundle
import android.text.format.DateFormat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.code.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.code.app.util.DownloadItemFactory

internal suspend fun showRewardCoroutine(activity: FragmentActivity, manager: RewardManager, rewardedName: String, reward: Int) {
    withContext(Dispatchers.IO) {
        grantRewardCoroutine(manager)
    }

    if (!DownloadItemFactory.isNetworkAvailable(activity)) {
        DownloadItemFactory.showToast(manager.context, R.string.error_no_connection)
    } else {
        manager.rewardUpdated.value = true
        val fragmentManager = activity.supportFragmentManager
        val fragment = fragmentManager.fragmentFactory.instantiate(
            Fragment::class.java.classLoader!!,
            CongratulationFragment::class.java.name
        )
        fragment.arguments = Bundle()
        manager.navigator.replaceFragment(fragmentManager, fragment, null)
    }

    FirebaseAnalytics.getInstance(manager.context).logEvent("user_rewarded", bundleOf(
        "installation_id" to manager.installationId,
        "rewarded_name" to rewardedName,
        "rewarded_value" to reward,
        "rewarded_at" to DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
    ))
}
