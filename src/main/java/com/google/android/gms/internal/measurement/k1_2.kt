package com.google.android.gms.internal.measurement

import android.content.Context
import com.code.app.util.ThemeHelper

/** The short (R8) names of the app's theme helpers (ThemeHelper). */
object k1_2 {
    @JvmStatic
    fun h(context: Context): Int = ThemeHelper.getNightMode(context)

    @JvmStatic
    fun l(context: Context): Boolean = ThemeHelper.isNightMode(context)

    @JvmStatic
    fun k(context: Context): Boolean = ThemeHelper.isSystemNightMode(context)
}
