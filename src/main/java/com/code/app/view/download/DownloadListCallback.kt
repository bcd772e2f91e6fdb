/*
 * Handles list callbacks for the download screen, with code selecting the role of each instance.
 * Code 0 replaces one row with a fresh item built from a newer update. Code 1 sets sort field or
 * direction from a radio button. Code 2 reacts to a status update by showing messages, reporting
 * errors, or adding and removing items. Any other code sets the file type or status filter. The
 * sort and filter branches finish with refreshFilters, and the add and remove paths ask the
 * downloader to refresh.
 */
package com.code.app.view.download

import android.widget.RadioButton
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import command.RefreshCommand
import factory.DownloadItemFactory

class DownloadListCallback(
    val fragment: DownloadListFragment,
    val code: Int
) : Function2<Any?, Any?, Unit> {
    override fun invoke(arg1: Any?, arg2: Any?) {
        when (code) {
            0 -> {
                val update1 = arg1 as DownloadUpdate?
                val update2 = arg2 as DownloadUpdate?

                if (update2 == null || update1 == null) {
                    return
                }

                val position = fragment.findPositionById(update1.downloadId)
                val itemCount = fragment.adapter?.itemCount ?: 0

                // A negative or out-of-range position means the download is not in the visible
                // list, so nothing is replaced and no index error can occur.
                if (position < 0 || position >= itemCount) {
                    return
                }

                fragment.adapter?.let {
                    val item = DownloadItemFactory.create(update2)
                    // The row is replaced in place, and adapter.e is then called with its
                    // position.
                    it.items[position] = item
                    it.e(position)
                }
            }
            1 -> {
                val button = arg1 as RadioButton
                val group = arg2 as String

                // A button in the "sort_by" group picks the sort field; a button in any other
                // group picks the direction.
                if (group == "sort_by") {
                    fragment.viewModel.sortBy = when (button.id) {
                        // Button ids are compared with fixed integers; an id that matches none of
                        // them falls back to sorting by MODIFIED.
                        2131952470 -> SortBy.NAME
                        2131952469 -> SortBy.MODIFIED
                        2131952474 -> SortBy.SIZE
                        else -> SortBy.MODIFIED
                    }
                } else {
                    fragment.viewModel.orderBy = when (button.id) {
                        // Only one id gives DESC, and every other button in this group gives ASC.
                        2131952457 -> SortDirection.DESC
                        else -> SortDirection.ASC
                    }
                }

                fragment.refreshFilters()
            }
            2 -> {
                val update = arg1 as DownloadUpdate
                val context = fragment.context

                // Updates are ignored once the fragment has no context or is detaching or being
                // removed, because the string lookups and the adapter need a live fragment.
                if (context == null || fragment.isDetached || fragment.isRemoving) {
                    return
                }

                val adapter = fragment.adapter ?: return

                when (update.status) {
                    DownloadStatus.STARTED -> {
                        if (!"internet".contains("_kc")) {
                            fragment.viewModel.message.h(context.getString(R.string.status_download_started))
                        }
                    }
                    DownloadStatus.ERROR -> {
                        fragment.onDownloadUpdated(update)

                        if (update.error != null) {
                            // Out-of-space errors also show the download folder after a line
                            // break, so the user can see which storage is full.
                            if (update.error?.message != null && update.error?.message?.contains("No space left") == true) {
                                fragment.viewModel.message.h(update.error?.message + "\n" + update.downloadFolder)
                            } else {
                                fragment.viewModel.message.h(update.error?.message)
                            }

                            // The report joins the download URL, the original URL, the Uri and the
                            // file path with " # " and keeps the update's error as the cause.
                            fragment.errorReport.get().report(Exception(
                                "${update.downloadUrl} # ${update.downloadOriginalUrl} # " +
                                        "${update.downloadFileUri} # ${update.downloadFile}", update.error)
                            )
                        } else {
                            fragment.viewModel.message.h(context.getString(R.string.message_download_failed))
                        }
                    }
                    DownloadStatus.REMOVED, DownloadStatus.DELETED -> {
                        val position = fragment.findPositionById(update.downloadId)

                        // If the id is not on screen, the whole list is reloaded instead of one
                        // item being removed.
                        if (position < 0 || position >= adapter.itemCount) {
                            // Cannot find the download item position by ID, reload the list
                            fragment.viewModel.reload()
                        } else {
                            val item = fragment.adapter?.getItem(position) as DownloadItem?

                            if (item != null) {
                                // Removing the item from originalList and then refreshing the
                                // filters makes the removal show on screen.
                                fragment.viewModel.originalList.remove(item)
                                fragment.refreshFilters()
                            }

                            // The downloader is told to refresh after a removal whether or not the
                            // item was found at that position.
                            fragment.viewModel.downloader.dispatchCommand(RefreshCommand())
                        }
                    }
                    DownloadStatus.ADDED -> {
                        // A new download goes into originalList through the fragment, and then the
                        // downloader is told to refresh.
                        fragment.addToOriginalList(DownloadItemFactory.create(update))
                        fragment.viewModel.downloader.dispatchCommand(RefreshCommand())
                    }
                    else -> {
                        // Any other status, such as progress or completion, is passed on to the
                        // fragment to update its row.
                        fragment.onDownloadUpdated(update)
                    }
                }
            }
            else -> {
                val button = arg1 as RadioButton
                val group = arg2 as String

                // Buttons in "group_filter_file_type" set a numeric file type from 0 to 4; any
                // other group sets the status filter.
                if (group == "group_filter_file_type") {
                    fragment.viewModel.filterByFileType = when (button.id) {
                        2131952441 -> 0
                        2131952442 -> 1
                        2131952443 -> 2
                        2131952439 -> 3
                        2131952440 -> 4
                        else -> -1
                    }
                } else {
                    fragment.viewModel.filterByStatus = when (button.id) {
                        2131952436 -> DownloadStatus.DOWNLOADING
                        2131952427 -> DownloadStatus.COMPLETED
                        2131952458 -> DownloadStatus.PAUSED
                        2131952460 -> DownloadStatus.QUEUED
                        2131952437 -> DownloadStatus.ERROR
                        else -> DownloadStatus.UNKNOWN
                    }
                }

                fragment.refreshFilters()
            }
        }
    }
}
