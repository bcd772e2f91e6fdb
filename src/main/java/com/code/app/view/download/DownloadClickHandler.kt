/*
 * Routes clicks on the download screens through one listener whose behaviour is set by an integer
 * kind fixed at construction. Kind 0 turns the rows marked for download into FileInfo objects with
 * cleaned titles and file names. It then validates them, marks and focuses failing rows, and
 * rejects unsupported entries. After that it either shows a folder sheet or calls
 * proceedWithDownload, and it always ends with resetState. Kind 1 reads the typed URL and either
 * opens it or starts fetchFileInfo. Kind 2 hands a ContentSelector to the list fragment, and any
 * other kind shares the media item shown in the image viewer.
 */
package com.code.app.view.download

import android.content.Intent
import android.view.View
import com.code.app.R
import android.widget.EditText
import android.widget.Toast
import app.intent2.IntentHelper
import app.media.MediaItem
import app.promotion.FileUtils
import app.runner.MediaViewerController
import app.selector.ContentSelectorCache
import app.sheet.SheetViewFactory
import app.ui.Listener
import com.bumptech.glide.e_2
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.model.FileInfo
import com.code.domain.app.model.ContentSelector
import java.io.File
import java.io.Serializable
import java.util.IdentityHashMap
import kotlin.jvm.internal.Ref

/**
 * Owner and payload are typed Any? and cast inside onClick, so each instance must be built with
 * the owner and payload types its kind's branch casts to; otherwise the click throws
 * ClassCastException.
 */
class DownloadClickHandler : View.OnClickListener {
    private val kind: Int
    private val payload: Any?
    private val owner: Any?

    constructor(payload: Listener, owner: DownloadFragment) {
        this.kind = 1
        this.payload = payload
        this.owner = owner
    }

    /**
     * Kind 0 expects a DownloadFragment owner and a Ref.ObjectRef payload, kind 2 a
     * DownloadListFragment and a String, and any other kind a DownloadListFragment and an
     * ArrayList of MediaItem.
     */
    constructor(owner: Any?, payload: Serializable?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = owner as DownloadFragment
                @Suppress("UNCHECKED_CAST")
                val urlRef = payload as Ref.ObjectRef<String?>
                // A URL that isValidUrl accepts goes to openExisting, and the rest of the download
                // flow is skipped.
                if (fragment.isValidUrl(urlRef.element)) {
                    fragment.openExisting(urlRef.element)
                    return
                }
                val element = urlRef.element
                // Otherwise any non-null URL is passed to cancelMedia before the rows are read.
                if (element != null) {
                    fragment.socialInteractor.get().cancelMedia(element)
                }
                // Without an attached activity or input view the click is dropped silently.
                val activity = fragment.activity ?: return
                val inputView = fragment.inputView ?: return

                val adapter = inputView.adapter
                val selectedFiles = ArrayList<FileInfo>()
                var validationError: FileInfo? = null
                // Keyed by object identity, it maps each collected FileInfo, which may be a child,
                // back to the adapter row it came from, so messages and the scroll position land
                // on the visible row.
                val rowOf = IdentityHashMap<FileInfo, FileInfo>()

                for (index in 0 until adapter.itemCount) {
                    val fileInfo = adapter.getItem(index) as FileInfo? ?: continue
                    // Only non-null rows with isWillDownload set are collected.
                    if (!fileInfo.isWillDownload) continue

                    val candidate = if (fileInfo.isMasterFile || fileInfo.hasChildren()) {
                        fileInfo.children
                    } else null

                    // A master file downloads its selected child, which takes over the region settings
                    val selectedInfo = if (candidate != null && candidate.isNotEmpty() && fileInfo.selectedChild >= 0) {
                        // selectedChild is used as an index, so it must be below the children
                        // count. The child is changed in place, so the copied region values stay
                        // on it after this click.
                        candidate[fileInfo.selectedChild].apply {
                            regionLength = fileInfo.regionLength
                            isRegionDownloadable = fileInfo.isRegionDownloadable
                            regionStart = fileInfo.regionStart
                            regionEnd = fileInfo.regionEnd
                        }
                    } else {
                        fileInfo
                    }

                    // The sanitized file name of the chosen entry supplies the fallback extension;
                    // for example, 'clip.mp4' gives baseName 'clip' and extension 'mp4'.
                    val base = File(FileUtils.sanitizeFileName(selectedInfo.fileName))
                    val baseName = base.nameWithoutExtension
                    val extension = base.extension

                    // The parent row's title is compared with the base name, which may come from a
                    // child's file name; if they differ, the title, or the row's file name when
                    // the title is null, is sanitized instead.
                    val titleFile = if (baseName.isNotEmpty() && fileInfo.title == baseName) {
                        base
                    } else {
                        File(FileUtils.sanitizeFileName(fileInfo.title ?: fileInfo.fileName))
                    }

                    val newBaseName = titleFile.nameWithoutExtension.trim()
                    val selectedExtension = titleFile.extension
                    selectedInfo.title = newBaseName
                    // The title's own extension wins, then the file name's. For example, title 'My
                    // clip ' with file name 'clip.mp4' gives title 'My clip' and file name 'My
                    // clip.mp4', if sanitizeFileName leaves them unchanged.
                    selectedInfo.fileName = if (selectedExtension.isNotEmpty()) {
                        "$newBaseName.$selectedExtension"
                    } else if (extension.isNotEmpty()) {
                        "$newBaseName.$extension"
                    } else {
                        newBaseName
                    }

                    // Without any known extension, try to guess one from the URL
                    if (extension.isEmpty() && selectedExtension.isEmpty()) {
                        // Entries with isFetched set keep the bare name; others get the extension
                        // of the name guessFileName builds from the URL, appended only when it is
                        // non-empty.
                        val needsGuess = !selectedInfo.isFetched &&
                            File(selectedInfo.fileName).extension.isEmpty()
                        if (needsGuess) {
                            val guessedExtension = File(FileNameUtils.guessFileName(selectedInfo.url, null, null)).extension
                            if (guessedExtension.isNotEmpty()) {
                                selectedInfo.fileName = "${selectedInfo.fileName}.$guessedExtension"
                            }
                        }
                    }
                    // Each collected entry is recorded with its source row for the validation pass
                    // below.
                    selectedFiles.add(selectedInfo)
                    rowOf[selectedInfo] = fileInfo
                }

                // If nothing is marked for download, the click ends with a message.
                if (selectedFiles.isEmpty()) {
                    fragment.showMessage(R.string.msg_no_download_selected)
                    return
                }

                val maxFileNameLength = inputView.resources.getInteger(R.integer.download_max_file_name_length)
                val invalidNameMessage = inputView.resources.getString(R.string.download_msg_invalid_name_long)
                val missingNameMessage = inputView.resources.getString(R.string.download_msg_no_name)
                val invalidRangeMessage = inputView.resources.getString(R.string.download_msg_invalid_range)
                var hasValidationError = false

                // Checks run in order: missing title, then title longer than the configured
                // maximum, then an impossible region. Only the first failing check sets an entry's
                // message, and validationError keeps the first failing entry in list order.
                for (fileInfo in selectedFiles) {
                    var invalid = false
                    val title = fileInfo.title
                    if (title.isNullOrEmpty()) {
                        if (validationError == null) validationError = fileInfo
                        fileInfo.validateMessage = missingNameMessage
                        invalid = true
                    } else if (title.length > maxFileNameLength) {
                        if (validationError == null) validationError = fileInfo
                        fileInfo.validateMessage = invalidNameMessage
                        invalid = true
                    } else if (fileInfo.isRegionDownloadable &&
                        fileInfo.regionLength > 0 &&
                        (fileInfo.regionEnd >= 1 && fileInfo.regionEnd <= fileInfo.regionStart ||
                            fileInfo.regionEnd > fileInfo.regionLength)
                    ) {
                        // Reached when the region is impossible. For example, with regionLength
                        // 100 and regionStart 40, regionEnd 30 or 120 fails, while regionEnd 0
                        // passes because an end below 1 is not compared with the start.
                        if (validationError == null) validationError = fileInfo
                        fileInfo.validateMessage = invalidRangeMessage
                        invalid = true
                    }

                    if (invalid) {
                        hasValidationError = true
                        // The message is copied to the adapter row too, since for master files the
                        // validated object is a child rather than the row the adapter shows.
                        rowOf[fileInfo]?.validateMessage = fileInfo.validateMessage
                    }
                }

                if (hasValidationError) {
                    // A single refresh after the loop redraws every row's message.
                    inputView.adapter.notifyDataSetChanged()
                }

                if (validationError != null) {
                    // The row is found through rowOf, so a failing child maps to its visible
                    // parent row.
                    val position = inputView.adapter.data.indexOf(rowOf[validationError] ?: validationError)
                    if (position >= 0 && position < inputView.adapter.data.size) {
                        inputView.fileListView.scrollToPosition(position)
                        // Right after scrollToPosition the holder may not be laid out yet; if both
                        // lookups return null, focus is simply not moved.
                        var viewHolder = inputView.fileListView.findViewHolderForLayoutPosition(position)
                        if (viewHolder == null) {
                            viewHolder = inputView.fileListView.findViewHolderForAdapterPosition(position)
                        }
                        viewHolder?.itemView?.findViewById<EditText>(R.id.editFileName)?.requestFocus()
                    }
                }

                // Any validation failure stops here, after the rows have been marked and focused.
                if (hasValidationError) {
                    fragment.showMessage(R.string.msg_invalid_file_settings)
                    return
                }

                // The whole batch is refused if any entry is a YouTube video or has a URL that
                // isValidUrl accepts, so no partial download starts.
                val hasYoutubeOrRemote = run {
                    for (fileInfo in selectedFiles) {
                        if (fileInfo.isYoutubeVideo || fragment.isValidUrl(fileInfo.url)) {
                            return@run true
                        }
                    }
                    false
                }
                if (hasYoutubeOrRemote) {
                    fragment.showMessage(R.string.msg_yt_external_not_supported)
                    return
                }

                // Any embedded entry aborts the whole batch in the same way.
                for (fileInfo in selectedFiles) {
                    if (fileInfo.isEmbedded) {
                        fragment.showMessage(R.string.msg_embed_not_yet_supported)
                        return
                    }
                }

                // The ask-for-folder preference defaults to false, so without a stored value the
                // download goes straight to getFolderName().
                val sharedPreferences = fragment.preferencesProvider().get()
                val shouldAskFolder = sharedPreferences.getBoolean(
                    fragment.requireContext().getString(R.string.pref_download_ask_for_folder),
                    false
                )

                // The sheet offers three destinations, each a FolderSelectAction over the same
                // selected list, and the chosen one handles the pick.
                if (shouldAskFolder) {
                    val sheetView = SheetViewFactory.create(activity)
                    sheetView.addSubtitleRes(R.string.text_download_select_folder, 30)
                    sheetView.addText(
                        activity.getString(
                            R.string.msg_download_select_folder,
                            fragment.getFolderName(),
                            fragment.sizeLabel
                        ),
                        false,
                        null,
                        null,
                        null,
                        null
                    )
                    sheetView.addTitleRes(
                        R.string.text_download_app_directory,
                        R.drawable.ic_folder_black_24dp,
                        FolderSelectAction(fragment, activity, selectedFiles),
                        508
                    )
                    sheetView.addTitleRes(
                        R.string.text_download_onyx_directory,
                        R.drawable.ic_kids_quack_music_24dp,
                        FolderSelectAction(fragment, selectedFiles, activity, 1),
                        508
                    )
                    sheetView.addItem(
                        fragment.hostContext().getString(R.string.text_download_choose_folder),
                        R.drawable.ic_folder_vector_icon,
                        false,
                        null,
                        FolderSelectAction(fragment, selectedFiles, activity, 2)
                    )
                    sheetView.addSpace(16f)
                    sheetView.show(null)
                } else {
                    fragment.proceedWithDownload(selectedFiles, fragment.getFolderName(), activity)
                }

                // resetState runs on both paths; on the sheet path it runs before a folder has
                // been picked.
                fragment.resetState()
                return
            }
            // The cast fails if the listener's view is not a DownloadInputView.
            1 -> {
                val listener = payload as Listener
                val fragment = owner as DownloadFragment
                val url = (listener.view as DownloadInputView).etDownloadURL.text.toString()

                if (fragment.isValidUrl(url)) {
                    fragment.openExisting(url)
                } else if (url.isNotEmpty()) {
                    fragment.inputView?.setFileList(ArrayList())
                    fragment.fetchFileInfo(url)
                    Toast.makeText(fragment.requireContext(), R.string.msg_fetching_file_title, Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val fragment = owner as DownloadListFragment
                val url = payload as String
                // When e_2.k returns null, a new empty ContentSelector is passed instead.
                val contentSelector = e_2.k(
                    fragment.requireContext(),
                    ContentSelectorCache.instance,
                    url
                ) ?: ContentSelector()
                fragment.openRepostApp(contentSelector)
            }
            else -> {
                val fragment = owner as DownloadListFragment
                @Suppress("UNCHECKED_CAST")
                val items = payload as ArrayList<MediaItem>
                // Shares the URL of the item at the viewer's current position through an
                // ACTION_SEND intent. That position indexes the payload list directly, so the list
                // must match the viewer's items. Nothing happens without an imageViewer or an
                // activity.
                fragment.imageViewer?.let { viewer ->
                    val position = (viewer.playbackHelper.holder as MediaViewerController).currentPosition
                    val activity = fragment.activity ?: return
                    IntentHelper.openWithIntent(
                        activity,
                        items[position].url,
                        Intent.ACTION_SEND,
                        null,
                        null,
                        null
                    )
                }
            }
        }
    }
}
