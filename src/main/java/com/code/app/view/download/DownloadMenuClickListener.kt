/*
 * Runs the actions in a download row's popup menu for one list position and its item. Row menu ids
 * are first mapped to the action ids through ROW_MENU_IDS. Each action then works through the
 * fragment: it opens the bottom sheet, opens, shares or plays the file, sets it as wallpaper,
 * copies text to the clipboard, or rescans the file into the gallery. Every path returns true, so
 * each click counts as handled.
 */
package com.code.app.view.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import clipboard.ClipboardHelper
import com.code.app.R
import factory.DownloadItemFactory
import app.intent2.IntentHelper
import kotlinx.coroutines.launch
import ui.DialogHelper
import java.util.LinkedList
import java.util.regex.Pattern

class DownloadMenuClickListener : PopupMenu.OnMenuItemClickListener {
    /**
     * The fragment and the item are stored as Any and cast back on each click, so this constructor
     * must be the only source of their values.
     */
    val primary: Any
    val position: Int
    val secondary: Any

    constructor(position: Int, item: DownloadItem, fragment: DownloadListFragment) {
        this.primary = fragment
        this.position = position
        this.secondary = item
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val fragment = primary as DownloadListFragment
        val item = secondary as DownloadItem
        // Ids not found in the map are used as they are, so the action ids also work when given
        // directly.
        val itemId = ROW_MENU_IDS[menuItem.itemId] ?: menuItem.itemId

        if (itemId == R.id.menuOpen) {
            // The launch uses the fragment's lifecycleScope, so the bottom sheet work is cancelled
            // if the fragment is destroyed.
            fragment.lifecycleScope.launch {
                fragment.buildBottomSheet().launchBottomSheet(fragment.childFragmentManager, position)
            }
            return true
        }

        if (itemId == R.id.menuOpenWith) {
            // The file actions act only when the fragment accepts the download and an activity is
            // attached; otherwise the click is still handled and nothing happens.
            if (fragment.isValidDownload(item)) {
                val activity = fragment.activity

                if (activity != null) {
                    // The content Uri is preferred, and the plain file path is used when there is
                    // none.
                    val path = item.update.downloadFileUri?.toString() ?: item.update.downloadFile
                    IntentHelper.openFile(activity, path)
                }
            }

            return true
        }

        if (itemId == R.id.menuShareWith) {
            if (fragment.isValidDownload(item)) {
                val activity = fragment.activity

                if (activity != null) {
                    val path = item.update.downloadFileUri?.toString() ?: item.update.downloadFile
                    // Sharing sends the path with ACTION_SEND; the remaining three arguments are
                    // passed as null.
                    IntentHelper.openWithIntent(activity, path, Intent.ACTION_SEND, null, null, null)
                }
            }

            return true
        }

        if (itemId == R.id.menuPlay) {
            fragment.checkStorageAndOpen(item)
            return true
        }

        if (itemId == R.id.menuSendTo) {
            fragment.shareDownload(item)
            return true
        }

        if (itemId == R.id.menuSetWallpaper) {
            if (fragment.isValidDownload(item)) {
                val activity = fragment.activity

                if (activity != null) {
                    val message = fragment.getString(R.string.status_render_wallpaper)
                    val permission = activity.getString(R.string.action_permit)
                    // The dialog is shown before the wallpaper is set, and its button callback
                    // does nothing.
                    DialogHelper.showAnimatedDialog(activity, 2131886085, message, false, permission, false) {}

                    val uri = item.update.downloadFileUri

                    // Without a content Uri the wallpaper cannot be set, so a toast is shown
                    // instead.
                    if (uri != null) {
                        fragment.viewModel.setWallpaper(uri)
                    } else {
                        DownloadItemFactory.showToast(activity, R.string.title_wallpaper_invalid)
                    }

                    return true
                }
            }
            return true
        }

        if (itemId == R.id.menuCopyTitle) {
            val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The group title is copied with an empty clip label, and nothing is copied when no
            // clipboard service is available.
            val clip = ClipData.newPlainText("", item.update.downloadGroupTitle)
            clipboard?.let {
                ClipboardHelper.copy(it, clip, fragment.context, R.string.title_copied)
            }

            return true
        }

        if (itemId == R.id.menuCopyTags) {
            val result = LinkedList<String>()
            // Each "#" followed by non-space characters counts as one tag. For example, "Trip
            // #beach #sun" gives "#beach #sun", joined by single spaces.
            val tagRegex = Pattern.compile("#(\\S+)")
            // A missing group title is matched as an empty string, which finds no tags.
            val matcher = tagRegex.matcher(item.update.downloadGroupTitle ?: "")

            while (matcher.find()) {
                result.add("#" + matcher.group(1))
            }

            // When no tags are found, a toast is shown and the clipboard is left unchanged.
            if (result.isEmpty()) {
                val context = fragment.context

                if (context != null) {
                    DownloadItemFactory.showToast(context, R.string.status_tag_not_found)
                }
            } else {
                val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("", result.joinToString(" "))
                clipboard?.let {
                    ClipboardHelper.copy(it, clip, fragment.context, R.string.title_tag_copied)
                }
            }

            return true
        }

        if (itemId == R.id.menuCopyUrl) {
            // The original URL is copied when present; otherwise the download URL is copied.
            val url = item.update.downloadOriginalUrl ?: item.update.downloadUrl
            val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("", url)
            clipboard?.let {
                ClipboardHelper.copy(it, clip, fragment.context, R.string.title_url_copied)
            }

            return true
        }

        if (itemId == R.id.menuRegisterMedia) {
            if (fragment.isValidDownload(item)) {
                if (fragment.activity != null) {
                    val path = item.update.downloadFile
                    // The rescan uses the plain file path, and DownloadScanCallback with code 4
                    // receives the result.
                    fragment.viewModel.resyncToGallery(path, DownloadScanCallback(fragment, 4))
                }
            }

            return true
        }

        // Unknown menu items are also reported as handled.
        return true
    }

    private companion object {
        /** The row popup menu (menu_download_actions) names its entries by the row ids; these map them to the actions here. */
        val ROW_MENU_IDS = mapOf(
            R.id.download_file_share to R.id.menuPlay,
            R.id.gifToVideo to R.id.menuOpenWith,
            R.id.share to R.id.menuShareWith,
            R.id.download_repost to R.id.menuSendTo,
            R.id.bliss_file to R.id.menuSetWallpaper,
            R.id.download_file_copy_path to R.id.menuCopyTitle,
            R.id.download_file_play to R.id.menuCopyTags,
            R.id.download_file_repost to R.id.menuCopyUrl,
            R.id.mediastore to R.id.menuRegisterMedia,
        )
    }
}
