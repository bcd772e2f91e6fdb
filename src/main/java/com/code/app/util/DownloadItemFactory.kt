/*
 * Static helpers that Java can call through @JvmStatic: wrapping a DownloadUpdate into a
 * DownloadItem list row, short and long toasts, debug logging, checks that an activity or context
 * can still show UI, and an internet check of the active network. The object holds no state, so
 * its calls need no particular order.
 */
package com.code.app.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadItem

/**
 * App helpers: list rows from downloads, toasts and activity state checks.
 */
object DownloadItemFactory {

    @JvmStatic
    fun create(update: DownloadUpdate): DownloadItem = DownloadItem(update)

    /**
     * Same result as create, under a second name.
     */
    @JvmStatic
    fun createDownloadItem(update: DownloadUpdate): DownloadItem = create(update)

    @JvmStatic
    fun showToast(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves the string resource to text, then shows it for the short duration, whereas
     * showMessage with an id shows it for the long one.
     */
    @JvmStatic
    fun showToast(context: Context, messageRes: Int) = showToast(context, context.getText(messageRes))

    @JvmStatic
    fun showMessage(context: Context, messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showMessage(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showMessage(fragment: Fragment, messageRes: Int) {
        // A fragment that is not attached has no context, and then nothing is shown.
        fragment.context?.let { showMessage(it, messageRes) }
    }

    @JvmStatic
    fun showDebugMessage(context: Context, message: String) {
        // Only writes a debug log entry tagged with the app's package name, and nothing appears on
        // screen.
        Log.d(context.packageName, message)
    }

    /**
     * Null, finishing and destroyed activities all count as not alive.
     */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /**
     * An activity must also be alive, while any other non-null context, such as the application,
     * passes.
     */
    @JvmStatic
    fun canShowToast(context: Context?): Boolean = if (context is Activity) isAlive(context) else context != null

    /**
     * True only when the active network reports the internet capability, which does not mean it
     * was validated. A missing connectivity service or no active network ends with false.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
