/*
 * Forwards file opening, intent building and sharing to IntentHelper without logic of its own, so
 * all behaviour lies there.
 */
package com.code.app.utils

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.intent2.IntentHelper

/** Opens and shares files through other apps (= app.intent2.IntentHelper). */
object GenericFileProvider {
    @JvmStatic
    fun openFile(activity: FragmentActivity, path: String) = IntentHelper.viewFile(activity, path)

    @JvmStatic
    fun createShareIntent(activity: FragmentActivity, uri: Uri, action: String?, mimeType: String?): Intent =
        IntentHelper.buildIntent(activity, uri, action, mimeType)

    /**
     * Despite its name, this forwards to IntentHelper.openFile, passing the action, package, MIME
     * type and error message unchanged.
     */
    @JvmStatic
    fun shareFile(activity: FragmentActivity, path: String, action: String?, packageName: String?, mimeType: String?, errorMessage: String?) =
        IntentHelper.openFile(activity, path, action, packageName, mimeType, errorMessage)
}
