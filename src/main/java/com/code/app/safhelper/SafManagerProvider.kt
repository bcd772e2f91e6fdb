/*
 * Creates one process-wide SafManager on first use, on the application context, and initializes it
 * with the primary external storage path. getInstance is synchronized, so concurrent first calls
 * still create only one instance. pendingCallbacks is the shared list that SafManager checks when
 * it sets up its delegate.
 */
package com.code.app.safhelper

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import androidx.fragment.app.FragmentActivity

object SafManagerProvider {
    val pendingCallbacks = ArrayList<Any>()
    private var instance: SafManager? = null

    fun isTelevision(context: FragmentActivity): Boolean {
        val uiModeManager = context.applicationContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    @Synchronized
    fun getInstance(context: Context): FileManager {
        if (instance == null)
            instance = SafManager(context.applicationContext).apply {
                init(context, Environment.getExternalStorageDirectory().absolutePath)
            }

        return instance!!
    }

}
