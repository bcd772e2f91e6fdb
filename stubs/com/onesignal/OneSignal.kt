package com.onesignal

import android.content.Context
import android.util.Log

/** Stand-in for the OneSignal push SDK (not served here): it records the app id and sends nothing. */
object OneSignal {
    var appId: String? = null
        private set

    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
        this.appId = appId
        Log.i("OneSignal", "initialized for $appId (stand-in, no push service)")
    }
}
