/*
 * Checks whether the delegate's requested path is writable and reports the outcome through
 * SafDelegate.notifyResult, or starts a request when no final answer exists yet. On the IO
 * dispatcher it looks up a document tree for the path; when one exists, its write flag decides the
 * outcome, and otherwise the WRITE_EXTERNAL_STORAGE permission does. fromActivityResult marks a
 * re-check after the user has answered, so a refusal at that point is reported as false instead of
 * asking again.
 */
package com.code.app.safhelper

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.DocumentFileUtils

internal suspend fun checkStoragePermission(
    delegate: SafDelegate,
    activity: FragmentActivity,
    fromActivityResult: Boolean,
) {
    // Resolve the document tree for the requested path off the main thread
    val hasDocumentTree = withContext(Dispatchers.IO) {
        // The tree is cached on the delegate, so later checks skip the lookup, while a null result
        // is looked up again on every call.
        if (delegate.documentTree == null) {
            val applicationContext = activity.applicationContext
            delegate.documentTree = DocumentFileUtils.findDocumentFile(applicationContext, delegate.requestPath)
        }
        delegate.documentTree != null
    }

    if (hasDocumentTree) {
        if (delegate.documentTree?.canWrite() == true) {
            SafDelegate.notifyResult(delegate, true)
        } else if (fromActivityResult) {
            SafDelegate.notifyResult(delegate, false)
        } else {
            delegate.requestAccess(activity, delegate.requestPath)
        }
    } else {
        if (activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            SafDelegate.notifyResult(delegate, true)
        } else if (fromActivityResult) {
            SafDelegate.notifyResult(delegate, false)
        } else {
            ActivityCompat.requestPermissions(
                activity, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 3930
            )
        }
    }
}
