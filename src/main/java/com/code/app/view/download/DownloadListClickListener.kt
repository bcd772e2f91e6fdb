/*
 * Dispatches clicks on the download list screen by an integer kind, with every branch calling into
 * DownloadListFragment. The branches cover thumbnail loading, opening a ContentSelector, an
 * upgrade sheet and a thumbnail-colour chooser. Others handle the reward ad flows, storage access
 * setup, a minimum-size toast, the navigation drawer and closing the image viewer. Kinds are fixed
 * per instance, and any value outside 0 to 8 falls into the viewer-closing branch.
 */
package com.code.app.view.download

import android.os.Environment
import android.view.View
import com.code.app.R
import app.download.db.DownloadCallbacks
import app.host.FileManagerHost
import app.list.DrawerHost
import app.measurement2.PreferencesHelper
import app.runner.MediaViewerController
import app.selector.ContentSelectorCache
import app.sheet.SheetViewFactory
import app.storage.StoragePermissionHelper
import app.util.DownloadItemFactory
import com.bumptech.glide.e_2
import com.code.app.downloader.DownloadCallback
import com.code.app.safhelper.SafManagerImpl
import com.code.app.safhelper.SafManagerProvider
import com.code.domain.app.model.ContentSelector

class DownloadListClickListener(
    private val fragment: DownloadListFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.loadThumbnail(null)
            // When e_2.k returns null, a new ContentSelector is passed instead.
            1 -> fragment.openRepostApp(
                e_2.k(
                    fragment.requireContext(),
                    ContentSelectorCache.instance,
                    ""
                ) ?: ContentSelector()
            )
            2,
            3 -> fragment.showUpgradeSheet()
            4 -> {
                val preferences = PreferencesHelper.get(fragment.requireContext())
                val defaultColor = preferences.getBoolean(fragment.getString(R.string.pref_key_default_color), true)
                val gradientColor = preferences.getBoolean(fragment.getString(R.string.pref_key_gradient_color), false)
                val query = fragment.binding.editText.text.toString()

                // The colour sheet appears only when both colour preferences are off. Default
                // colour defaults to true, so with no stored values the thumbnail loads at once
                // for the current text.
                if (!defaultColor && !gradientColor) {
                    val sheetView = SheetViewFactory.create(fragment.requireActivity())
                    sheetView.addSubtitleRes(R.string.download_list_select_thumb_color, 30)
                    sheetView.addTitleRes(
                        R.string.download_list_default_color,
                        R.drawable.ic_check_white_24dp,
                        PreferenceToggleHandler(preferences, fragment, 0),
                        508
                    )
                    sheetView.addTitleRes(
                        R.string.download_list_gradient_color,
                        R.drawable.ic_color_circle,
                        PreferenceToggleHandler(preferences, fragment, 1),
                        508
                    )
                    sheetView.addSpace(16f)
                    // The query is read before the sheet opens and handed to DownloadCallback with
                    // kind 4.
                    sheetView.show(DownloadCallback(4, fragment, query))
                } else {
                    fragment.loadThumbnail(fragment.binding.editText.text.toString())
                }
            }
            5 -> {
                val rewardManager = fragment.rewardAdManager.get()
                // A getFirstUsedAt of 0 selects the first-use dialog instead of the reward ad.
                // RewardCallback receives 1 or 2 depending on which of the two flows started it.
                if (rewardManager.getReward().getFirstUsedAt() == 0L) {
                    fragment.activity?.let { activity ->
                        fragment.rewardAdManager.get().showFirstUseDialog(
                            activity,
                            RewardCallback(fragment, 1)
                        )
                    }
                } else {
                    fragment.activity?.let { activity ->
                        fragment.rewardAdManager.get().showRewardAd(
                            activity,
                            RewardCallback(fragment, 2)
                        )
                    }
                }
            }
            6 -> {
                val activity = fragment.activity ?: return
                val safManager = SafManagerProvider.getInstance(activity)
                (activity as FileManagerHost).setFileManager(safManager)

                val resumeAdController = fragment.adManager.get().openApp.get()
                resumeAdController.suppressNext = true
                fragment.adManager.get().notifyReady(false)

                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                val manageable = "internet".contains("_kc", ignoreCase = false)
                (safManager as SafManagerImpl).init(activity, rootPath)
                StoragePermissionHelper.requestAccess(
                    safManager,
                    activity,
                    !manageable,
                    DownloadCallbacks(7, fragment, activity),
                    6
                )
            }
            7 -> {
                val context = fragment.activity ?: return
                val minBytes = fragment.preferences2.get()
                    .getLong(context.getString(R.string.text_download_min_size_key), 100L * 1024 * 1024)
                val mbText = context.getString(R.string.download_msg_min_file_size, minBytes / (1024 * 1024))
                DownloadItemFactory.showToast(context, mbText)
            }
            8 -> {
                val activity = fragment.activity
                // Activities that do not implement DrawerHost ignore the click.
                if (activity is DrawerHost) {
                    (activity as DrawerHost).toggleNavigationDrawer()
                }
            }
            else -> {
                // Closes the viewer controller only if an image viewer exists.
                fragment.imageViewer?.let { viewer ->
                    (viewer.playbackHelper.holder as MediaViewerController).close()
                }
            }
        }
    }
}
