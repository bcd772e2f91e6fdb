package com.bumptech.glide

import android.os.Handler
import android.view.View
import com.code.app.util.MainThread

/** The short (R8) names of the app's view helpers: a required child view, the main Handler. */
object c_2 {
    @JvmStatic
    fun <T : View> i(id: Int, view: View): T? = view.findViewById(id)

    /** The same lookup where the caller casts the view itself (no type argument). */
    @JvmStatic
    @JvmName("iView")
    fun i(id: Int, view: View): View? = view.findViewById(id)

    @JvmStatic
    fun k(): Handler = MainThread.handler
}
