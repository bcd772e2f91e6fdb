package com.code.app.view.download

import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.intent2.IntentHelper
import com.code.app.R
import command.DownloadCommand
import com.code.app.util.DownloadItemFactory

/** What the list is sorted by (= SortBy, Logger2). */
enum class SortField { NAME, MODIFIED, SIZE }

/** The sort direction (= OrderBy, SortOrder of the list screen). */
enum class SortDirection { ASC, DESC }

/**
 * Multi-select mode of the download list: taps toggle rows, and the mode's delete entry deletes
 * the selected downloads after a confirmation sheet.
 */
class SelectionActionCallback(private val fragment: DownloadListFragment) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        fragment.actionMode = mode
        mode.menuInflater.inflate(R.menu.menu_download_selection, menu)
        mode.title = fragment.getString(2131952424, fragment.selectedIds.size)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (item.itemId != R.id.delete_selected_action) return false
        val ids = DownloadListFragment.mapToDownloadIds(fragment, fragment.selectedIds)
        fragment.showMessageSheet(ids, R.string.msg_delete_download, R.string.mode_delete, R.string.text_cancel) {
            fragment.viewModel.downloader.dispatchCommand(DownloadCommand.Delete(ids))
            fragment.viewModel.reload()
            mode.finish()
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        fragment.selectedIds.clear()
        fragment.actionMode = null
        fragment.adapter?.swipeHandler?.isReady = true
        fragment.adapter?.notifyDataSetChanged()
    }
}

/** Runs after a file was scanned into the gallery: kind 4 tells the user. */
class DownloadScanCallback(private val fragment: DownloadListFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val context = fragment.context ?: return
        if (kind == 4) DownloadItemFactory.showToast(context, R.string.scan_complete_hint)
    }
}

/** Details-sheet entry that opens the row's file with another app. */
class DownloadPositionClickListener(
    private val fragment: DownloadListFragment,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val activity = fragment.activity ?: return
        val item = fragment.adapter?.getItem(position) as DownloadItem? ?: return
        IntentHelper.viewFile(activity, item.update.downloadFileUri?.toString() ?: item.update.downloadFile)
    }
}

/** Runs when the reward dialog (1) or the rewarded ad (2) is done: the promo plays again. */
class RewardCallback(private val fragment: DownloadListFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 1 || kind == 2) fragment.playRewardAnimation()
    }
}

/**
 * Positive button of the image-switch prompt: remembers the answer, then switches to the previous
 * (0) or next (1) image option.
 */
class NextImagePromptAction(
    private val view: DownloadInputView,
    private val preferences: SharedPreferences,
    private val kind: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        preferences.edit().putBoolean("show_next_image_prompt", true).apply()
        if (kind == 0) view.selectPrevImageOption() else view.selectNextImageOption()
    }
}

/**
 * A list-screen action queued on the billing controller until it is ready (kind 3: re-apply the
 * purchase-dependent state). Equal actions are queued once.
 */
data class PendingAction(val fragment: DownloadListFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 3) fragment.updateState()
    }
}
