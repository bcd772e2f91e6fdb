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
import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.v0_2
import events.ListenerEvent
import factory.DownloadItemFactory
import app.intent2.IntentHelper
import kotlinx.coroutines.launch
import sync.GuardedTask
import transport.TransportDestination
import ui.DialogHelper
import upload.UploadRunner
import java.util.LinkedList
import java.util.regex.Pattern

/**
 * Each constructor sets up one role: menu clicks (fragment, item), run (uploader, destination) or
 * invoke (two v0_2 values). primary and secondary are untyped, so an entry point called on an
 * instance built for another role fails its cast with ClassCastException.
 */
class DownloadMenuClickListener : PopupMenu.OnMenuItemClickListener, ListenerEvent, GuardedTask {
    val primary: Any
    val position: Int
    val secondary: Any

    constructor(position: Int, item: DownloadItem, fragment: DownloadListFragment) {
        this.primary = fragment
        this.position = position
        this.secondary = item
    }

    constructor(position: Int, first: v0_2, second: v0_2) {
        this.position = position
        this.primary = first
        this.secondary = second
    }

    constructor(uploader: UploadRunner, destination: TransportDestination, position: Int) {
        this.primary = uploader
        this.secondary = destination
        this.position = position
    }

    /**
     * Every branch returns true, including IDs that match nothing, so each click is reported as
     * handled.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val fragment = primary as DownloadListFragment
        val item = secondary as DownloadItem
        val itemId = menuItem.itemId

        if (itemId == R.id.menuOpen) {
            // The bottom sheet is launched on the fragment's lifecycle scope, so the work is
            // cancelled if that lifecycle is destroyed first.
            fragment.lifecycleScope.launch {
                fragment.buildBottomSheet().launchBottomSheet(fragment.childFragmentManager, position)
            }
            return true
        }

        if (itemId == R.id.menuOpenWith) {
            if (fragment.isValidDownload(item)) {
                val activity = fragment.activity

                if (activity != null) {
                    // The content URI is used when present; otherwise the plain file path is
                    // passed.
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
                    // The dialog is shown first. The wallpaper needs the content URI; without one
                    // a toast reports it invalid and the file path is not tried.
                    DialogHelper.showAnimatedDialog(activity, 2131886085, message, false, permission, false) {}

                    val uri = item.update.downloadFileUri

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
            // With no context or clipboard service, nothing is copied and no message is shown.
            val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("", item.update.downloadGroupTitle)
            clipboard?.let {
                ClipboardHelper.copy(it, clip, fragment.context, R.string.title_copied)
            }

            return true
        }

        if (itemId == R.id.menuCopyTags) {
            val result = LinkedList<String>()
            // A tag is "#" followed by non-whitespace, e.g. "Trip #beach #sun" copies "#beach
            // #sun". A null title is matched as empty and finds no tags.
            val tagRegex = Pattern.compile("#(\\S+)")
            val matcher = tagRegex.matcher(item.update.downloadGroupTitle ?: "")

            while (matcher.find()) {
                result.add("#" + matcher.group(1))
            }

            // When no tag is found the clipboard is left unchanged and a toast says so.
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
            // The original URL is preferred over downloadUrl.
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
                    // The rescan takes the file path, not the URI. Its result goes to
                    // DownloadScanCallback with code 4.
                    fragment.viewModel.resyncToGallery(path, DownloadScanCallback(fragment, 4))
                }
            }

            return true
        }

        return true
    }

    override fun run(): Any? {
        val uploader = primary as UploadRunner
        val destination = secondary as TransportDestination
        // The destination is scheduled one past the stored position, e.g. 0 becomes 1. The third
        // argument is false.
        uploader.scheduler.schedule(destination, position + 1, false)
        return null
    }

    override fun invoke(listener: Any?) {
        val first = primary as v0_2
        val second = secondary as v0_2
        val player = listener as u0_2
        // b is called with the position before v gets the position and both values.
        player.b(position)
        player.v(position, first, second)
    }
}
