/*
 * Runs one of two deferred UI steps chosen by kind, each casting the three stored arguments to the
 * types its branch expects; any other kind does nothing. Kind 0 continues showing a promotion on a
 * main activity, either through an image load or directly. Kind 11 reports a billing error in a
 * dialog.
 */
package app.promotion

import android.content.Intent
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.webkit.ValueCallback
import app.gallery.DispatchLambda
import app.support.StorageUtils
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.Promotion
import java.io.IOException
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

// Runs one of several actions, chosen by kind, on the three stored arguments.
class ActionRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (this.kind) {
            0 -> {
                val promotionDialogParam = this.first as PromotionDialog
                val mainActivityParam = this.second as MainActivity
                val promotionParam = this.third as Promotion

                // Nothing happens once the activity is finishing or destroyed, so no show time is
                // recorded for a promotion that was never displayed.
                if (!(mainActivityParam.isDestroyed or mainActivityParam.isFinishing)) {
                    // The show time is saved in epoch milliseconds before the dialog appears.
                    promotionDialogParam.getPreferences().edit()
                        .putLong(
                            "LAST_PROMOTION_TIME_PREF_KEY",
                            Date().time
                        )
                        .apply()
                    // With a header image, Glide loads it through the application context into a
                    // PromotionImageTarget holding the same dialog, activity and promotion.
                    // Without one, loadIconAndShow is called at once with null in the image slot.
                    if (!TextUtils.isEmpty(promotionParam.getHeaderImageUrl())) {
                        val requestBuilder = com.bumptech.glide.Glide.with(mainActivityParam.applicationContext)
                            .load(promotionParam.getHeaderImageUrl())
                        requestBuilder.into(
                            PromotionImageTarget(
                                promotionDialogParam,
                                mainActivityParam,
                                promotionParam
                            )
                        )
                    } else {
                        promotionDialogParam
                            .loadIconAndShow(mainActivityParam, promotionParam, null)
                    }
                }
            }
            11 -> {
                val purchaseType = this.first as String
                val activity = this.second as androidx.fragment.app.FragmentActivity
                val billingError = this.third as Exception

                // Both product types ("subs" and "inapp") report the error on the screen that
                // started the purchase; a finishing screen gets no dialog.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The error is wrapped in a DispatchLambda of kind 5 and passed as the
                    // dialog's third argument, with null in the second.
                    StorageUtils.createDialog(
                        activity, null,
                        DispatchLambda(
                            billingError,
                            5
                        )
                    )
                }
            }
        }
    }
}
