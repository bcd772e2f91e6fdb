package com.google.android.gms.internal.play_billing

import android.app.Activity
import android.content.Context
import com.code.app.util.LocaleHelper

/** The short (R8) names of the app's locale helpers (LocaleHelper). */
object l0_2 {
    @JvmStatic
    fun D(context: Context): Context = LocaleHelper.wrap(context)

    @JvmStatic
    fun o(context: Context): String? = LocaleHelper.getLanguageTag(context)

    @JvmStatic
    fun x(activity: Activity) = LocaleHelper.applyLocale(activity)

    @JvmStatic
    fun get(context: Context) = LocaleHelper.refresh(context)

    /** A value the app keeps in its hidden assets (AppAssetsManager); null when there is none (k), the value (l). */
    @JvmStatic
    fun k(context: Context, key: String): String? = com.code.app.view.main.utils.AppAssetsManager.getString(key)

    @JvmStatic
    fun l(context: Context, key: String): String? = com.code.app.view.main.utils.AppAssetsManager.getString(key)

    /** The text-input dialog (= dialogs.TextInputDialog.show). */
    @JvmStatic
    fun A(context: Context?, titleRes: Int, hintRes: Int, okRes: Int, inputType: Int, value: String?, callback: (String?) -> Any?) =
        dialogs.TextInputDialog.show(context, titleRes, hintRes, okRes, inputType, value, callback)
}
