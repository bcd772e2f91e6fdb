package com.code.app.safhelper

import android.app.Activity
import android.content.Context
import callback.SafCallback

/** The list screen's names for the SAF file manager (SafManager) and its permission request. */
typealias StorageHelperImpl = SafManager
typealias SafManagerImpl = SafManager

object StorageHelperFactory {
    @JvmStatic
    fun create(context: Context): FileManager = SafManagerProvider.getInstance(context)
}

/** Asks for access to storagePath; the result goes to callback. */
class SafPermissionRequester(private val fileManager: FileManager) {
    var callback: Any? = null
    var storagePath: String? = null

    fun request(activity: Activity, force: Boolean) =
        fileManager.requestPermission(activity as androidx.fragment.app.FragmentActivity, force, callback as SafCallback?)
}
