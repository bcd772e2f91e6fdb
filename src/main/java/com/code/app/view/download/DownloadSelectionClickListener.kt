/*
 * Handles the select-all toggle and the previous and next image buttons of DownloadFragment's
 * input view. Kind 0 flips the selection of every row. Kind 1 moves to the next image option, and
 * any other kind moves to the previous one. While the show_next_image_prompt preference is false,
 * both image moves show a confirmation dialog and return without moving.
 */
package com.code.app.view.download

import android.view.View
import app.measurement2.PreferencesHelper
import app.support.StorageUtils
import com.code.app.downloader.model.FileInfo

class DownloadSelectionClickListener(
    private val owner: DownloadFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val inputView = owner.inputView ?: return
                val adapter = inputView.adapter
                // For example, with 3 of 3 rows selected all are cleared, and with 2 of 3 selected
                // all become selected. The count uses adapter.data while the loop uses itemCount,
                // so both must describe the same rows.
                val selectedCount = adapter.data.fold(0) { acc, fileInfo ->
                    if (fileInfo.isWillDownload) acc + 1 else acc
                }
                // Select all unless everything is already selected, in which case deselect all
                val allSelected = selectedCount == inputView.adapter.itemCount
                (0 until inputView.adapter.itemCount).forEach { index ->
                    (inputView.adapter.getItem(index) as FileInfo?)?.isWillDownload = !allSelected
                }
                inputView.adapter.notifyDataSetChanged()
            }
            1 -> {
                val inputView = owner.inputView ?: return
                val preferences = PreferencesHelper.get(inputView.getContext())
                // Kind 1 builds the dialog with configurator kind 1, which passes 1 on to
                // NextImagePromptAction.
                if (!preferences.getBoolean("show_next_image_prompt", false)) {
                    StorageUtils.createDialog(inputView.getContext(), null, DownloadPromptAlertConfigurator(inputView, preferences, 1))
                    return
                }
                inputView.selectNextImageOption()
            }
            else -> {
                val inputView = owner.inputView ?: return
                val preferences = PreferencesHelper.get(inputView.getContext())
                // The previous-image path uses configurator kind 0 instead.
                if (!preferences.getBoolean("show_next_image_prompt", false)) {
                    StorageUtils.createDialog(inputView.getContext(), null, DownloadPromptAlertConfigurator(inputView, preferences, 0))
                    return
                }
                inputView.selectPrevImageOption()
            }
        }
    }
}
