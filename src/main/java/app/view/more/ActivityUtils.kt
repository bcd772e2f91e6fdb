/*
 * Launches outgoing intents for the More menu: a feedback email prefilled with device details, a
 * text-share chooser, and a view intent for a URL. Each launcher uses the given activity as its
 * context. When a launch throws, it shows a short toast and then calls a_2.q(). The toast says
 * not-supported for ActivityNotFoundException and shows a generic error for anything else. The
 * object also provides MoreMenuViewModel and builds MenuItem rows.
 */
package app.view.more

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.Toast
import app.config.ContentSelectorCache
import com.code.app.R
import com.code.app.view.more.MenuItem
import com.code.app.view.more.MoreMenuViewModel
import javax.inject.Provider
import io.reactivex.rxjava3.internal.operators.observable.a_2

/**
 * As a Provider, get() builds a new MoreMenuViewModel on every call, so callers never share one
 * instance through it.
 */
object ActivityUtils : Provider<MoreMenuViewModel> {

    /** The More tab's view model (this helper also serves as its provider in the component). */
    override fun get() = MoreMenuViewModel()

    /**
     * Builds a menu row with the first two MenuItem arguments null, setting only the overline and
     * headline string ids. createItem below is an identical alias.
     */
    @JvmStatic fun createSpec(overlineId: Int, headlineId: Int): MenuItem = MenuItem(null, null, overlineId, headlineId)

    @JvmStatic fun createItem(overlineId: Int, headlineId: Int): MenuItem = createSpec(overlineId, headlineId)


    /**
     * Does nothing when activity is null. Otherwise it sends an email to the address in the email
     * resource, with the subject "<app name> Feedback". The body ends with a separator block
     * listing OS release, brand, model, manufacturer, fixed app version text and the real display
     * size.
     */
    @JvmStatic
    fun sendFeedback(activity: Activity?) {

        activity?.let {
            val appName = it.getString(R.string.app_name)
            val email = it.getString(R.string.email)
            val osVersion = Build.VERSION.RELEASE
            val manufacturer = Build.BRAND
            val model = Build.MODEL
            val productBuy = Build.MANUFACTURER
            var displaySize: String? = null
            // Real metrics include system decoration areas such as the navigation bar. Width comes
            // from the first read and height from the second, so a 1080 by 2400 screen gives
            // "1080x2400".
            run {
                val metrics = DisplayMetrics()
                it.windowManager.defaultDisplay.getRealMetrics(metrics)
                val widthPixels: Int = metrics.widthPixels
                val metrics2 = DisplayMetrics()
                it.windowManager.defaultDisplay.getRealMetrics(metrics2)
                displaySize =
                    widthPixels.toString() + "x" + metrics2.heightPixels
            }

            val extra = ("\n\n\n-----------------------------\n" +
                    "Please don't remove this information\n" +
                    " Device OS: Android \n" +
                    " Device OS version: " +
                    osVersion + "\n" +
                    " App Version: 25.9.25\n" +
                    " App Version Code: 2509250\n" +
                    " Device Brand: " + manufacturer + "\n" +
                    " Device Model: " + model + "\n" +
                    " Device Manufacturer: " + productBuy + "\n" +
                    "Display Size: " + displaySize)
            val intent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            intent.type = "message/rfc822"
            // EXTRA_EMAIL expects a String array, hence the one-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            intent.putExtra(Intent.EXTRA_SUBJECT, "$appName Feedback")
            intent.putExtra(
                Intent.EXTRA_TEXT,
                extra
            )
            // ActivityNotFoundException is caught before Exception because it is a subclass. In
            // the reverse order the generic branch would swallow it and the not-supported message
            // would never show.
            try {
                it.startActivity(
                    Intent.createChooser(
                        intent,
                        it.getString(R.string.send_email)
                    )
                )
            } catch (ane: ActivityNotFoundException) {
                
                Toast.makeText(
                    it,
                    it.getString(R.string.not_supported_error),
                    Toast.LENGTH_SHORT
                ).show()
                a_2.q()
            } catch (e: Exception) {
                
                Toast.makeText(
                    it,
                    it.getString(R.string.unknown_internal_error),
                    Toast.LENGTH_SHORT
                ).show()
                a_2.q()
            }
        }
    }

    /**
     * Shares a text that carries a download link. Null activity is ignored.
     */
    @JvmStatic
    fun shareApp(activity: Activity?) {
        activity?.let {
            try {
                val configManager = ContentSelectorCache.appConfig
                // TextUtils.isEmpty treats both null and "" as empty, so the !! only runs on a
                // non-empty updateUrl. Otherwise the fixed store listing link with referrer
                // parameters is used.
                val updateUrl = if (!TextUtils.isEmpty(configManager.updateUrl)) configManager.updateUrl!! else "https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader&referrer=utm_source%3Dusers_social%26utm_medium%3Dshare"
                
                // share_text is a format string that takes the display name and the link as its
                // two arguments.
                val shareBody = it.resources.getString(R.string.share_text, "Internet Downloader", updateUrl)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val appName: String = it.getString(com.code.app.R.string.app_name)
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "$appName - Read Manga Free")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                val chooser = Intent.createChooser(sharingIntent, "Share via")
                it.startActivity(chooser)
            } catch (e: ActivityNotFoundException) {
                
                Toast.makeText(
                    it,
                    it.getString(R.string.not_supported_error),
                    Toast.LENGTH_SHORT
                ).show()
                a_2.q()
            } catch (e: Exception) {
                
                Toast.makeText(
                    it,
                    it.getString(R.string.unknown_internal_error),
                    Toast.LENGTH_SHORT
                ).show()
                a_2.q()
            }
        }
    }

    /**
     * Opens webUrl with ACTION_VIEW in whatever app resolves it.
     */
    @JvmStatic
    fun openUrl(activity: Activity, webUrl: String) {
        
        // An empty string returns silently, with no toast.
        if (TextUtils.isEmpty(webUrl)) {
            return
        }
        try {
            // Uri.parse does not validate its input. A string no app can handle therefore fails at
            // startActivity and lands in the toast branches below.
            val uri = Uri.parse(webUrl)
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(webIntent)
        } catch (ane: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                activity.getString(R.string.not_supported_error),
                Toast.LENGTH_SHORT
            ).show()
            a_2.q()
        } catch (e: Exception) {
            
            Toast.makeText(
                activity,
                activity.getString(R.string.unknown_internal_error),
                Toast.LENGTH_SHORT
            ).show()
            a_2.q()
        }
    }
}
