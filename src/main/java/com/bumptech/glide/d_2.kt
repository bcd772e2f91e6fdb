package com.bumptech.glide

import android.content.Context
import com.code.app.util.ExcludeHelper

/** The short (R8) name of "is one of these packages installed". */
object d_2 {
    @JvmStatic
    fun m(context: Context, excludes: List<String>?) = ExcludeHelper.isExcluded(context, excludes)
}
