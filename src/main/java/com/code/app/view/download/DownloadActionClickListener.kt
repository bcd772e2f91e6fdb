/*
 * Runs one of several download actions when a row view is clicked; code picks the action, and item
 * and fragment supply the download id and the screen to act on.
 */
package com.code.app.view.download

import android.view.View
import com.bumptech.glide.f_2
import command.IdCommand
import command.ToggleCommand
import runner.DelayedAction

class DownloadActionClickListener(
    val code: Int,
    val item: DownloadItem,
    val fragment: DownloadListFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (code) {
            0 -> {
                fragment.viewModel.downloader.dispatchCommand(IdCommand(item.update.downloadId))
                // After the command is dispatched, a DelayedAction for this fragment and item is
                // passed to f_2.h together with 1000L.
                f_2.h(1000L, DelayedAction(11, fragment, item))
            }
            1 -> {
                fragment.viewModel.downloader.dispatchCommand(ToggleCommand(item.update.downloadId))
            }
            2 -> {
                fragment.viewModel.downloader.dispatchCommand(IdCommand(item.update.downloadId))
            }
            else -> {
                // Any code other than 0, 1 or 2 opens the download through the fragment's storage
                // check.
                fragment.checkStorageAndOpen(item)
            }
        }
    }
}
