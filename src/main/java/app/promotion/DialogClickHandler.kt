/*
 * Handles clicks for two kinds of dialog button, chosen by kind. Kind 0 thanks the user and
 * records that rating is done. It then opens the app's store listing and reports true to a
 * DownloadCallbacks. Kind 1 passes the trimmed text of an EditText to an optional String callback.
 * callback and extra are typed Any? and are cast to the types each kind needs only when clicked,
 * so a wrong pairing fails with ClassCastException at that moment.
 */
package app.promotion

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import com.code.app.R
import app.download.db.DownloadCallbacks
import factory.DownloadItemFactory
import prefs.AppPrefs
import toast.CustomToast
import toast.ToastCallback

class DialogClickHandler(
    val kind: Int,
    val callback: Any?,
    val extra: Any?
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        // Any kind other than 0 or 1 ignores the click.
        when (kind) {
            0 -> {
                onRateOneClick(
                    dialog,
                    which,
                    callback as Activity,
                    extra as DownloadCallbacks
                )
            }
            1 -> {
                onPositiveClick(
                    content = extra as EditText,
                    callback = callback as Function1<String, Unit>?
                )
            }
        }
    }

    private fun onRateOneClick(
        dialog: DialogInterface?,
        which: Int,
        activity: Activity,
        callback: DownloadCallbacks
    ) {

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

        // The flag and the fixed number go to the preferences file named by AppPrefs.prefsName;
        // apply() updates the in-memory values at once and writes to disk in the background.
        val myContext = activity.applicationContext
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

        val uri = Uri.parse("market://details?id=com.downloader.videodownloader.imagedownload.filedownloader")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY drops the store screen from the back stack once it is left, and NEW_DOCUMENT
        // with MULTIPLE_TASK opens it in a task of its own rather than on top of this one.
        myAppLinkToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY
                .or(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                .or(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .or(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        try {
            activity.startActivity(myAppLinkToMarket)
        } catch (error: ActivityNotFoundException) {
            // A device with no app for the market scheme throws ActivityNotFoundException, so the
            // same listing is opened as a web page instead.
            val linkToMarket = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader")
            )
            activity.startActivity(linkToMarket)
        }

        // Reached after the store is launched; the callback receives true on this path in every
        // case.
        callback.invoke(true)
    }

    private fun onPositiveClick(
        callback: Function1<String, Unit>?,
        content: EditText
    ) {
        // A null callback turns the click into a no-op.
        if (callback != null) {
            // trim drops each leading and trailing character whose code is at most that of a
            // space, which includes tabs and line breaks, so "  ab\t" gives "ab".
            val text = content.text.toString()
            // Strip leading and trailing characters up to and including the space
            callback(text.trim { it <= ' ' })
        }
    }
}
