/*
 * Runs a redemption on the IO dispatcher and shows the result dialog if the activity is still
 * alive. It then logs a user_redeemed analytics event and calls finished.
 */
package com.code.app.view.main.reward

import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.FragmentActivity
import com.code.app.R
import com.code.app.view.main.reward.model.BuyItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.code.app.util.DownloadItemFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.support.StorageUtils
import java.util.Date

suspend fun redeemItemFinish(item: BuyItem, activity: FragmentActivity, manager: RewardManager, finished: (() -> Unit)?) {
    // Items of more than 30 days return here, with no redemption, dialog, event or callback.
    if (item.days > 30) {
        return
    }
    val purchaseResult = withContext(Dispatchers.IO) {
        redeemItemCoroutine(manager, item)
    }
    if (DownloadItemFactory.isAlive(activity)) {
        StorageUtils.createDialog(
            activity,
            R.style.DackPassCodeDialogTheme,
            RewardMessageAction(purchaseResult, manager, activity)
        )
    }
    val firebaseAnalytics = FirebaseAnalytics.getInstance(manager.context)
    val bundle = Bundle().apply {
        putString("installation_id", manager.installationId)
        // Whole days, truncated, so 172,800,000 ms divided by 86,400,000 gives 2.
        putInt("redeemed_total_days", (manager.reward.remainTime / (24 * 3600 * 1000)).toInt())
        putInt("redeemed_days", item.days)
        putString(
            "redeemed_at",
            DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
        )
    }
    firebaseAnalytics.logEvent("user_redeemed", bundle)
    // Called even when the dialog was skipped or the redemption code was not 1.
    finished?.invoke()
}
