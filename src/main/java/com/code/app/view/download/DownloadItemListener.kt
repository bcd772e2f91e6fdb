/*
 * Handles user input on the download list of DownloadListFragment: taps on rows, taps on the
 * buttons inside a row, and toolbar menu items. Most paths read a DownloadDisplay's status and
 * either dispatch a downloader command through the fragment's view model or build a bottom sheet
 * or popup menu. The listeners placed on those (DownloadActionClickListener,
 * DownloadMenuClickListener, DownloadActionHandler, DownloadListCallback) act later, when the user
 * picks an entry. While the fragment has an action mode, row taps only toggle selection and child
 * buttons are ignored. The class holds no state of its own; everything is read from the fragment
 * at call time.
 */
package com.code.app.view.download

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.code.app.R
import com.code.app.config.ContentSelectorCache
import com.code.app.dialog.createDialog
import com.code.app.downloader.command.DeleteDownloads
import com.code.app.downloader.command.PauseDownload
import com.code.app.downloader.command.PauseDownloads
import com.code.app.downloader.command.ResumeDownload
import com.code.app.downloader.command.ResumeDownloads
import com.code.app.downloader.command.RetryDownload
import com.code.app.downloader.model.DownloadStatus
import com.code.app.intent.ItemListener
import app.list.BaseListAdapter
import com.code.app.list.BaseViewHolder
import com.code.app.list.ItemClickListener
import com.code.app.list.LoadMoreListener
import com.code.app.media.MediaItem
import com.code.app.navigation.NavigationCallbacks
import app.promotion.FileUtils
import com.code.app.sheet.SheetViewFactory
import app.task.Closeables
import com.code.app.util.DownloadItemFactory
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.domain.app.model.ContentSelector
import java.io.File
import java.io.FileNotFoundException

/**
 * One instance serves every row and the toolbar. Positions index either the adapter passed in or
 * the fragment's own adapter, depending on the branch.
 */
class DownloadItemListener(private val fragment: DownloadListFragment)
    : ItemListener, Toolbar.OnMenuItemClickListener, ItemClickListener, LoadMoreListener {

    /**
     * Selection mode takes priority: the tap only toggles the row and returns early, so the
     * refocus at the end is skipped.
     */
    override fun onItemClick(adapter: BaseListAdapter, view: View, position: Int) {
        if (fragment.actionMode != null) {
            fragment.toggleSelection(position)
            return
        }

        (adapter.getItem(position) as? DownloadDisplay)?.let {
            // Items that are not DownloadDisplay are skipped by the safe cast above, but the
            // refocus below still runs.
            if(it.update.status != DownloadStatus.COMPLETED) {
                //checking download completed or not
                //if download not completed show a message
                fragment.activity?.let { ctx -> DownloadItemFactory.showMessage(ctx, R.string.msg_download_incomplete) }
            }
            else if(it.update.isDownloadFileExist) {
                //callback function, when user click on download item
                fragment.onItemClick(position, view)
            } else {
                //downloaded file not exist, when user click on download item
                fragment.viewModel.message.setValue(fragment.getString(R.string.msg_file_not_exists))
            }
        }

        (fragment.binding.refreshLayout as RefreshLayout).requestFocus()
    }

    /**
     * Only reports the value through a debug message. The unchecked cast throws if data is null or
     * not a Boolean.
     */
    override fun onResult(data: Any?) {
        val result = data as Boolean
        fragment.activity?.let { DownloadItemFactory.showDebugMessage(it, "Permission granted $result") }
    }

    /**
     * Expects a MediaItem and throws on any other type. The absThum image loads only while the
     * fragment has an activity, although that activity is not passed on.
     */
    fun loadThumbnail(view: ImageView, item: Any) {
        val media = item as MediaItem
        fragment.activity?.let { Closeables.loadImage(view, media.absThum) }
    }

    /**
     * Ignored entirely during selection mode, including the final refocus. Work is chosen by the
     * id of the tapped child view, and an unmatched id only refocuses.
     */
    override fun onItemChildClick(adapter: BaseListAdapter, view: View, position: Int) {
        if (fragment.actionMode != null) {
            return
        }

        // Offers video or audio in a sheet. Each entry's DownloadActionClickListener gets code 1
        // or 2 with the download, so the choice is acted on there.
        if (view.id == R.id.download_audio_action) {
            // Reads from the fragment's adapter, not the argument. A null item ends the branch,
            // and an item of another type makes the cast throw.
            fragment.adapter?.getItem(position)?.let { it as DownloadDisplay? }?.let { download ->
                fragment.activity?.let { ctx ->

                    with(SheetViewFactory.create(ctx)){
                        // The subtitle formats the download's file path into the section title
                        // string.
                        addSubtitle(
                            fragment.getString(R.string.section_title_download_action, download.update.downloadFile),
                            false
                        )
                        addTitleRes(
                            R.string.title_video,
                            R.drawable.baseline_video_file,
                            DownloadActionClickListener(1, item = download, target = fragment),
                            508
                        )
                        addTitleRes(
                            R.string.title_audio,
                            R.drawable.baseline_audio_file,
                            DownloadActionClickListener(2, item = download, target = fragment),
                            508
                        )
                        // constant condition, always false
                        if ("internet".contains("_kc")) {
                            showDialog(Pair(ctx.getString(R.string.sheet_dialog_title), null))
                        } else {
                            addSpace(16f)
                            show(null)
                        }
                    }

                }
            }
        }  else if (view.id == R.id.download_list_action) {
            // The single action button acts by status: waiting or paused items resume, running
            // items pause, completed items get an open sheet and failed or cancelled ones retry.
            // Other statuses do nothing.
            fragment.adapter?.getItem(position)?.let { it as DownloadDisplay? }?.let { download ->
                when (download.update.status) {
                    // Queued, added, paused and processing are all treated as not running, so each
                    // of them is resumed.
                    DownloadStatus.QUEUED, DownloadStatus.ADDED, DownloadStatus.PAUSED, DownloadStatus.PROCESSING -> {
                        fragment.viewModel.downloader.dispatchCommand(
                            ResumeDownload(download.update.downloadId)
                        )
                    }
                    // Started, connecting and downloading count as running, so each of them is
                    // paused.
                    DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> {
                        fragment.viewModel.downloader.dispatchCommand(
                            PauseDownload(download.update.downloadId)
                        )
                    }
                    DownloadStatus.COMPLETED-> {

                        var messageId = R.string.msg_complete_download
                        // The missing-file message is chosen only when a path is recorded and
                        // nothing exists at it; a null or empty path keeps the complete message.
                        // Example: a path like /x/a.mp4 whose file was deleted gives
                        // msg_download_file_missing.
                        if (!TextUtils.isEmpty(download.update.downloadFile) && !File(download.update.downloadFile).exists()) {
                            messageId = R.string.msg_download_file_missing
                        }

                        // requireActivity throws if the fragment is detached, unlike the
                        // activity?.let guards used in the other branches.
                        with(SheetViewFactory.create(fragment.requireActivity())){
                            addSubtitleRes(messageId, 30)
                            // Code 0 on DownloadActionClickListener is the open entry for this
                            // download.
                            addTitleRes(
                                R.string.mode_open,
                                R.drawable.baseline_open_folder,
                                DownloadActionClickListener(0, item = download, target = fragment),
                                508
                            )
                            addSpace(16f)
                            show(null)
                        }
                    }
                    DownloadStatus.CANCELLED, DownloadStatus.ERROR -> {
                        // The retry is dispatched first, and only then is the message below
                        // posted.
                        fragment.viewModel.downloader.dispatchCommand(
                            RetryDownload(download.update.downloadId)
                        )

                            if (!"internet".contains("_kc")) {
                                fragment.viewModel.message.setValue(fragment.getString(R.string.msg_internet_connection_error))
                            }
                    }
                    else -> {

                    }
                }
            }
        } else if (view.id == R.id.download_options_action) {
            // Builds the per-row popup menu, then hides the items that do not fit this download's
            // source, file type or status.
            val appConfig = ContentSelectorCache.content
            fragment.adapter?.getItem(position)?.let { it as DownloadDisplay? }?.let { download ->
                val completed = download.update.status == DownloadStatus.COMPLETED
                val context = fragment.context
                val themedContext = n.d_2(context, R.style.PopupMenuWithMinWidth)
                // The popup is anchored on the tapped options view.
                val menu = PopupMenu(themedContext, view)
                menu.menuInflater.inflate(R.menu.menu_download_actions, menu.menu)

                //repost

                val sourceUrl = download.update.downloadOriginalUrl ?: download.update.downloadUrl
                // The original URL is used when present, otherwise the download URL. The result's
                // repostIntent decides the three repost-related items.
                val contentSelector = com.bumptech.glide.e_2.k(
                    fragment.requireContext(),
                    ContentSelectorCache.content,
                    sourceUrl
                )
                // A null result or a null or empty repostIntent gives false, which hides all three
                // items.
                val menuRepost = contentSelector?.repostIntent.isNullOrEmpty() == false
                menu.menu.findItem(R.id.download_repost)?.isVisible = menuRepost
                menu.menu.findItem(R.id.download_file_play)?.isVisible = menuRepost
                menu.menu.findItem(R.id.download_file_repost)?.isVisible = menuRepost


                // gifToVideo follows the cached config's spopn flag, but the not-completed block
                // below can still hide it.
                menu.menu.findItem(R.id.gifToVideo)?.isVisible = appConfig.spopn

                val mimeTypeMap = MimeTypeMap.getSingleton()
                // A null file path becomes an empty string. Only a MIME type containing "image/"
                // keeps bliss_file visible; for example, an extension mapping to image/png keeps
                // it, while an unknown extension maps to an empty type and hides it.
                val extension = FileUtils.getExtension(download.update.downloadFile ?: "", false)
                val isImage = (mimeTypeMap.getMimeTypeFromExtension(extension ?: "") ?: "").contains("image/")
                if (!isImage) {
                    menu.menu.findItem(R.id.bliss_file)?.isVisible = false
                }

                // Unfinished downloads lose every item that needs the finished file. This block
                // runs after the earlier visibility rules, so it overrides them.
                if (!completed) {
                    menu.menu.findItem(R.id.mediastore)?.isVisible = false
                    menu.menu.findItem(R.id.gifToVideo)?.isVisible = false
                    menu.menu.findItem(R.id.share)?.isVisible = false
                    menu.menu.findItem(R.id.download_file_share)?.isVisible = false
                    menu.menu.findItem(R.id.download_repost)?.isVisible = false
                    menu.menu.findItem(R.id.bliss_file)?.isVisible = false
                    menu.menu.findItem(R.id.download_file_copy_path)?.isVisible = false
                }

                // DownloadMenuClickListener gets the download and its position so it can act on
                // the chosen item.
                menu.setOnMenuItemClickListener(
                    DownloadMenuClickListener(
                        item = download,
                        position = position,
                        target = fragment
                    )
                )

                if("internet".contains("_kc")) {
                    menu.show()
                }   else {
                    // MenuPopupHelper wraps the same menu so that setForceShowIcon can make the
                    // item icons visible.
                    val menuHelper =
                        MenuPopupHelper(themedContext, menu.menu as MenuBuilder, view)
                    menuHelper.setForceShowIcon(true)
                    menuHelper.show()
                }
            }
        } else if (view.id == R.id.download_item_view) {
            // Uses the adapter argument, unlike the other branches. An item that is not a
            // DownloadDisplay makes the cast throw.
            val item = adapter.getItem(position)
            fragment.showMediaViewer(item as DownloadDisplay)

        } else if (view.id == R.id.download_file_issue) {
            // Does nothing when the download has no recorded error.
            fragment.adapter?.getItem(position)?.let { it as DownloadDisplay? }?.let { download ->
                download.update.error?.let { error ->
                    // the cause is only checked when the error has no message
                    val problem = error.message?.contains("File too large")
                            ?: error.cause?.message?.contains("File too large")
                            ?: false


                    // Example: the message "write failed: File too large" gives true and shows the
                    // large-file dialog. A FileNotFoundException without that text shows the
                    // missing-file dialog, and any other error shows nothing.
                    if (problem) {
                        fragment.activity?.let {
                            createDialog(
                                it,
                                null,
                                AlertDialogConfigurator(
                                    title = R.string.download_file_issue_large_file_title,
                                    message = R.string.download_file_issue_large_file_message
                                )
                            )
                        }
                    } else {
                        // Only the error and its direct cause are tested, not deeper causes.
                        if (error is FileNotFoundException || error.cause is FileNotFoundException) {
                            fragment.activity?.let {
                                createDialog(
                                    it,
                                    null,
                                    AlertDialogConfigurator(
                                        title = R.string.msg_file_not_exists,
                                        message = R.string.msg_file_not_exists_resolve_message
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        (fragment.binding.refreshLayout as RefreshLayout).requestFocus()
    }

    /**
     * Each toolbar item first calls notifyReady(false) on the ad manager. Every branch returns
     * false, so the click is never reported as consumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        fragment.adManager.get().notifyReady(false)
        val activity = fragment.activity
        when (item.itemId) {

            // Shows two radio groups, one for status and one for file type, with the view model's
            // current values preselected.
            R.id.filter_action -> {
                with(SheetViewFactory.create(fragment.requireActivity())) {

                    addSubtitleRes(R.string.section_title_download_filter, 28)

                    addHeader(R.string.section_title_filter_by, 1020)

                    // DownloadStatus.UNKNOWN stands for the all-statuses option.
                    addRadioOption(
                        R.string.section_filter_all,
                        fragment.viewModel.filterByStatus == DownloadStatus.UNKNOWN,
                        "group_filter_status",
                        194
                    )
                    addRadioOption(
                        R.string.title_active,
                        fragment.viewModel.filterByStatus == DownloadStatus.DOWNLOADING,
                        "group_filter_status",
                        210
                    )
                    addRadioOption(
                        R.string.title_completed,
                        fragment.viewModel.filterByStatus == DownloadStatus.COMPLETED,
                        "group_filter_status",
                        210
                    )
                    addRadioOption(
                        R.string.title_paused,
                        fragment.viewModel.filterByStatus == DownloadStatus.PAUSED,
                        "group_filter_status",
                        210
                    )
                    addRadioOption(
                        R.string.title_queued,
                        fragment.viewModel.filterByStatus == DownloadStatus.QUEUED,
                        "group_filter_status",
                        210
                    )
                    addRadioOption(
                        R.string.title_error,
                        fragment.viewModel.filterByStatus == DownloadStatus.ERROR,
                        "group_filter_status",
                        210
                    )

                    // The file-type group uses codes -1 for all, 0 documents, 1 images, 2 videos,
                    // 3 audios and 4 others, matching the labels.
                    addHeader(R.string.select_media, 1020)

                    addRadioOption(
                        R.string.section_filter_all,
                        fragment.viewModel.filterByFileType == -1,
                        "group_filter_file_type",
                        194
                    )
                    addRadioOption(
                        R.string.title_documents,
                        fragment.viewModel.filterByFileType == 0,
                        "group_filter_file_type",
                        210
                    )
                    addRadioOption(
                        R.string.title_images,
                        fragment.viewModel.filterByFileType == 1,
                        "group_filter_file_type",
                        210
                    )
                    addRadioOption(
                        R.string.title_videos,
                        fragment.viewModel.filterByFileType == 2,
                        "group_filter_file_type",
                        210
                    )
                    addRadioOption(
                        R.string.title_audios,
                        fragment.viewModel.filterByFileType == 3,
                        "group_filter_file_type",
                        210
                    )
                    addRadioOption(
                        R.string.title_others,
                        fragment.viewModel.filterByFileType == 4,
                        "group_filter_file_type",
                        210
                    )

                    // The filter sheet uses code 3 of DownloadListCallback and the sort sheet uses
                    // code 1. Each is assigned before show(null).
                    pendingCallback = DownloadListCallback(fragment, 3)
                    addSpace(16f)
                    show(null)
                }
                return false
            }

            // Follows the same sheet pattern: a sort-field group and an order group, preselected
            // from sortBy and orderBy.
            R.id.sort_action -> {
                with(SheetViewFactory.create(fragment.requireActivity())) {

                    addSubtitleRes(R.string.section_title_download_sort, 28)

                    addHeader(R.string.title_order_by, 1020)

                    addRadioOption(
                        R.string.mode_name,
                        fragment.viewModel.sortBy == SortField.NAME,
                        "sort_by",
                        242
                    )
                    addRadioOption(
                        R.string.mode_date,
                        fragment.viewModel.sortBy == SortField.MODIFIED,
                        "sort_by",
                        242
                    )
                    addRadioOption(
                        R.string.mode_size,
                        fragment.viewModel.sortBy == SortField.SIZE,
                        "sort_by",
                        242
                    )

                    addHeader(R.string.title_order, 1020)

                    addRadioOption(
                        R.string.mode_desc,
                        fragment.viewModel.orderBy == SortOrder.DESC,
                        "sort_order",
                        242
                    )
                    addRadioOption(
                        R.string.mode_asc,
                        fragment.viewModel.orderBy == SortOrder.ASC,
                        "sort_order",
                        242
                    )

                    pendingCallback = DownloadListCallback(fragment, 1)
                    addSpace(16f)
                    show(null)
                }
                return false
            }

            // Reloads with no argument.
            R.id.reload_action -> {
                fragment.reload(null);
                return false
            }

            R.id.remove_action -> {
                // only requires the ad manager and an attached context
                fragment.adManager.get()
                fragment.requireContext()
                return false
            }

            // Starts selection mode with the fragment's storageCallback, turns off the adapter's
            // swipe readiness, then rebinds every row.
            R.id.select_action -> {
                fragment.activity?.startActionMode(fragment.storageCallback)
                fragment.adapter?.swipeHandler?.isReady = false
                fragment.adapter?.notifyDataSetChanged();

                return false
            }

            // Collects the id of every item the adapter currently holds, not only selected ones,
            // and resumes them all in one command. Null items are skipped, and items of another
            // type make the cast throw.
            R.id.resume_action -> {
                fragment.adapter?.let {
                    val list: MutableList<Int> = arrayListOf()
                    for (position in 0 until it.getItemCount()) {
                        (it.getItem(position) as DownloadDisplay?)?.let { download ->
                            list.add(download.update.downloadId)
                        }
                    }
                    fragment.viewModel.downloader
                        .dispatchCommand(ResumeDownloads(list))
                    if (!"internet".contains("_kc")) {
                        fragment.viewModel.message.setValue(fragment.getString(R.string.msg_internet_connection_error))
                    }
                }
                return false
            }

            // Same collection as resume: every item in the adapter is paused at once.
            R.id.pause_action -> {
                fragment.adapter?.let {

                    val list: MutableList<Int> = arrayListOf()
                    for (position in 0 until it.getItemCount()) {
                        (it.getItem(position) as DownloadDisplay?)?.let { download ->
                            list.add(download.update.downloadId)
                        }
                    }

                    fragment.viewModel.downloader
                        .dispatchCommand(PauseDownloads(list))
                }
                return false
            }

            // Opens settings either as MoreTabFragment through the navigator or as
            // SettingsActivity, chosen by the same string check used elsewhere in this class.
            R.id.settings_action -> {
                activity?.let { ctx ->
                    if("internet".contains("_kc")) {
                        val navigator = fragment.navigator.get()
                        val fragmentManager = ctx.supportFragmentManager
                        val name = MoreTabFragment::class.java.name
                        val arguments = Bundle()
                        // Created through the activity's fragment factory with the Fragment class
                        // loader, then given an empty arguments bundle before navigation.
                        val moreFragment = ctx.supportFragmentManager.fragmentFactory
                            .instantiate(Fragment::class.java.classLoader!!, name)
                        moreFragment.arguments = arguments
                        navigator.navigateToFragment(fragmentManager, moreFragment, NavigationCallbacks(17))
                    } else {
                        ctx.startActivity(Intent(ctx, SettingsActivity::class.java))
                    }
                }
                return false
            }

            // Deletes every item in the adapter in one command, with no confirmation step, unlike
            // the clear-errors and trash items below.
            R.id.delete_action -> {
                fragment.adapter?.let {
                    val list: MutableList<Int> = arrayListOf()
                    for (position in 0 until it.getItemCount()) {
                        (it.getItem(position) as DownloadDisplay?)?.let { download ->
                            list.add(download.update.downloadId)
                        }
                    }
                    fragment.viewModel.downloader
                        .dispatchCommand(DeleteDownloads(list))
                    if (!"internet".contains("_kc")) {
                        fragment.viewModel.message.setValue(fragment.getString(R.string.msg_internet_connection_error))
                    }
                }
                return false
            }


            // Shows a confirmation sheet. Its delete entry runs DownloadActionHandler code 3,
            // which clears errors and reloads.
            R.id.clear_errors_action -> {

                activity?.let {

                    with(SheetViewFactory.create(it)){
                        addSubtitleRes(R.string.msg_delete_download, 30)
                        addTitleRes(
                            R.string.mode_delete,
                            R.drawable.baseline_delete,
                            DownloadActionHandler(fragment, 3),
                            508
                        )

                        if ("internet".contains("_kc")) {
                            showDialog(Pair(it.getString(R.string.sheet_dialog_title), null))
                        } else {
                            addSpace(16f)
                            show(null)
                        }

                    }
                }

                return false
            }

            // Shows a confirmation sheet. Its remove entry runs DownloadActionHandler code 1,
            // which clears downloads and reloads.
            R.id.trash_downloads_action -> {

                activity?.let {

                    with(SheetViewFactory.create(it)){
                        addSubtitleRes(R.string.msg_remove_download, 30)
                        addTitleRes(R.string.mode_remove,
                                R.drawable.baseline_delete,
                                DownloadActionHandler(fragment, 1), 508)


                        if ("internet".contains("_kc")) {
                            showDialog(Pair(it.getString(R.string.sheet_dialog_title), null))
                        } else {
                            addSpace(16f)
                            show(null)
                        }


                    }
                }

                return false
            }

            // Shows the reward profile through the reward ad manager, but only while an activity
            // is attached.
            R.id.remove_ad -> {
                activity?.let {
                    fragment.rewardAdManager.get().showRewardProfile(it)
                }
                return false
            }

            R.id.repost_action -> {
                // An empty string is passed as the URL. A null result is replaced by a default
                // ContentSelector, so openRepostApp always gets a value.
                val repostApp = com.bumptech.glide.e_2.k(
                    fragment.requireContext(),
                    ContentSelectorCache.content,
                    ""
                )
                fragment.openRepostApp(repostApp ?: ContentSelector())
                return false
            }

            // Hands the work to the fragment's onExtraAction.
            R.id.extra_action -> {
                fragment.onExtraAction()
                return false
            }
        }
        // Reached by ids that match none of the branches above.
        return false
    }
}
