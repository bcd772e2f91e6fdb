/*
 * Handles the positive click of a rating prompt. It shows a thank-you toast when allowed. Then it
 * follows the AppConfig flags, either counting feedback toward marking rating done and opening
 * feedback, or sharing the app. The DownloadCallbacks is told true at the end of every click.
 */
package app.promotion

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Toast
import androidx.fragment.app.FragmentActivity as J_2
import com.code.app.R
import com.code.domain.app.model.AppConfig
import app.download.db.DownloadCallbacks
import factory.DownloadItemFactory
import app.view.more.ActivityUtils
import prefs.AppPrefs
import toast.CustomToast
import toast.ToastCallback

class RateClickListener(
    activity: J_2,
    private val config: AppConfig,
    private val preferences: SharedPreferences,
    private val callback: DownloadCallbacks
) : DialogInterface.OnClickListener {

    /**
     * The FragmentActivity is kept only as a plain Activity.
     */
    private val activity: Activity = activity

    override fun onClick(dialog: DialogInterface?, which: Int) {

        if (DownloadItemFactory.canShowToast(activity)) {

            val duration = CustomToast.gravity
            val toast = Toast.makeText(
                activity,
                activity.resources.getText(R.string.msg_thank_you_for_rating_app),
                Toast.LENGTH_LONG
            )

            val popupView = toast.view
            CustomToast.attachCallback(popupView, ToastCallback(activity))

            val customToast = CustomToast(activity, toast)
            customToast.show()
        }

        // Example with reviewFbk 3: a stored count of 1 becomes 2 and is saved; the next click
        // reaches 3, which marks rating done instead of saving the count.
        if (config.review5) {

            val feedbackCount = preferences.getInt("KEY_RATE_FEEDBACK_COUNT", 0) + 1
            if (feedbackCount >= config.reviewFbk) {

                val myContext = activity.applicationContext
                // The counter lives in the injected preferences, while the done flag is written to
                // the file named by AppPrefs.prefsName.
                myContext.getSharedPreferences(
                    AppPrefs.prefsName(myContext),
                    Context.MODE_PRIVATE
                )
                    .edit()
                    .putBoolean("KEY_RATE_DONE", true)
                    .putInt(
                        "KEY_RATE_APP_VERSION",
                        2509250
                    )
                    .apply()
            } else {

                preferences.edit()
                    .putInt("KEY_RATE_FEEDBACK_COUNT", feedbackCount)
                    .apply()
            }

            // Feedback opens on every review5 click, whether or not the threshold was reached.
            ActivityUtils.sendFeedback(activity)
        } else {
            ActivityUtils.shareApp(activity)
        }

        // Runs after either branch, so the callback receives true on each click.
        callback.invoke(true)
    }
}
