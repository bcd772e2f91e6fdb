/*
 * Fills an alert dialog with the image-switch prompt title, an OK button and a Cancel button with
 * no action. Both kinds set identical text; the kind only chooses whether NextImagePromptAction
 * receives 0 or 1.
 */
package com.code.app.view.download

import android.content.SharedPreferences
import app.dialog.AlertDialogBuilder
import com.code.app.R

class DownloadPromptAlertConfigurator(
    private val view: DownloadInputView,
    private val preferences: SharedPreferences,
    private val kind: Int
) : (AlertDialogBuilder) -> Unit {

    override fun invoke(alert: AlertDialogBuilder) {
        when (kind) {
            0 -> {
                alert.titleResId = R.string.msg_image_switch_prompt
                alert.positiveButton(R.string.btn_ok, NextImagePromptAction(view, preferences, 0))
                alert.negativeButton(R.string.text_cancel, null)
            }
            else -> {
                alert.titleResId = R.string.msg_image_switch_prompt
                alert.positiveButton(R.string.btn_ok, NextImagePromptAction(view, preferences, 1))
                alert.negativeButton(R.string.text_cancel, null)
            }
        }
    }
}
