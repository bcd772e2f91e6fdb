package com.code.app.view.main

import androidx.appcompat.app.AppCompatDialog

/** Dismiss of the exit sheet (kind 2): its native ad was used, so the next one is loaded. */
class MainActivityListener(private val activity: MainActivity, private val kind: Int) : (AppCompatDialog?, Boolean) -> Any? {
    override fun invoke(dialog: AppCompatDialog?, byUser: Boolean): Any? {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.adManager.get().loadNativeAdExit()
        }
        return null
    }
}
