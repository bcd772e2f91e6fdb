package com.bumptech.glide

import com.code.app.util.MainThread

/** The short (R8) name of "run this on the main thread after a delay". */
object f_2 {
    @JvmStatic
    fun h(delayMillis: Long, block: () -> Unit) = MainThread.postDelayed(delayMillis, block)
}
