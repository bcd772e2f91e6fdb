package com.code.app.util

import android.content.Context
import android.content.pm.PackageManager

/** Config entries name packages that, once installed, hide the entry (an app already there). */
object ExcludeHelper {
    @JvmStatic
    fun isExcluded(context: Context, packages: List<String>?): Boolean {
        if (packages.isNullOrEmpty()) return false
        val pm = context.packageManager
        return packages.any {
            try {
                pm.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
