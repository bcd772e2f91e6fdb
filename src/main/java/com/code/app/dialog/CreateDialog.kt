package com.code.app.dialog

import android.content.Context
import app.support.StorageUtils
import dialogs.DialogConfig

/** Builds and shows an alert (= StorageUtils.createDialog). */
fun createDialog(context: Context, themeResId: Int?, block: (DialogConfig) -> Any?) =
    StorageUtils.createDialog(context, themeResId) { block(this) }
