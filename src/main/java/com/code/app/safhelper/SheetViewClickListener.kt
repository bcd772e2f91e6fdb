/*
 * Handles a click by showing either a changelog sheet or a storage dialog, chosen by kind. Kind 0
 * builds a SheetView with five sections of header, text and illustration, followed by an OK title
 * with space above and below, and then shows it. Any other kind opens the themed storage dialog
 * with an HLS download callback.
 */
package com.code.app.safhelper

import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.support.StorageUtils
import app.playback.HlsDownloadFunction
import com.code.app.R
import com.code.app.sheetview.SheetView

class SheetViewClickListener(private val activity: FragmentActivity, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The sheet is fully populated inside apply before show(null) is called on the
                // instance that apply returns.
                SheetView.create(activity).apply {
                    addSubtitleRes(R.string.changelog)
                    edgeToEdge = false
                    showImmediately = false

                    addHeader(R.string.info)
                    addTextRes(R.string.info_1_desc)
                    addImage(R.drawable.illustration_changelog_01)
                    addHeader(R.string.feature)
                    addTextRes(R.string.feature_2_desc)
                    addImage(R.drawable.illustration_changelog_02)
                    addHeader(R.string.fix)
                    addTextRes(R.string.fix_3_desc)
                    addImage(R.drawable.illustration_changelog_03)
                    addHeader(R.string.video)
                    addTextRes(R.string.vd_4_desc)
                    addImage(R.drawable.illustration_changelog_04)
                    addHeader(R.string.repl)
                    addTextRes(R.string.replay_5_desc)
                    addImage(R.drawable.illustration_changelog_05)
                    addSpace(16f)
                    addTitleRes(R.string.ok)
                    addSpace(16f)
                }.show(null)
            }

            else -> {
                // Every kind other than 0, negative values included, ends up here, and the
                // AppThemeAlert wrapper supplies the dialog's styling.
                StorageUtils.createDialog(
                    ContextThemeWrapper(activity, R.style.AppThemeAlert), null, HlsDownloadFunction(16)
                )
            }
        }
    }
}
