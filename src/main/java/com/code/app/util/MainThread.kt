/*
 * Runs blocks on the main thread after a delay, through one Handler on the main looper that is
 * built lazily on first use.
 */
package com.code.app.util

import android.os.Handler
import android.os.Looper

/** Work posted to the main thread. */
object MainThread {
    @JvmStatic
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun postDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed({ block() }, delayMillis)
    }
}
