/*
 * A ConstraintLayout that holds a URL field, info and error text, a reload button and a
 * RecyclerView of FileInfo rows, with select-all and previous/next image option buttons.
 * onFinishInflate binds the child views, and setup must then run once with the activity, because
 * it creates the adapter that every list method reads. addOrUpdateFile merges incoming info into a
 * row matched by url or file uid, or appends a new row, and then refreshes button visibility. The
 * image option methods cycle each image row through its children and copy the chosen child's
 * thumbnail onto the parent.
 */
package com.code.app.view.download

import android.content.Context
import android.util.AttributeSet
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.code.app.R
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.model.FileInfo
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.filelist.FileInfoListViewModel
import filelist.FileInfoAdapter
import app.promotion.FileUtils
import source.ExternalSource
import java.io.File

class DownloadInputView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    companion object {
        const val INITIAL_INDEX = 0

        @JvmStatic
        fun normalizeFileInfo(info: FileInfo) {
            val sizeFormat = FileUtils.sizeFormat
            info.fileName = FileUtils.sanitizeFileName(info.fileName)
            info.title = info.title?.let { FileUtils.sanitizeFileName(it) }
            if (info.fetched && info.fileName.isEmpty() && info.title.isNullOrEmpty()) {
                val guessedName = FileNameUtils.guessFileName(info.url, null, null)
                info.fileName = guessedName
                info.title = guessedName
            }
        }

        @JvmStatic
        fun applyImageOption(info: FileInfo, index: Int) {
            info.selectedChild = index
            info.children?.getOrNull(index)?.also { item ->
                if (!item.thumbUrl.isNullOrEmpty()) {
                    info.thumbUrl = item.thumbUrl
                }
            }
        }
    }

    fun selectNextImageOption() {
        if (adapter.data.size == 0) return
        adapter.data.forEach { info ->
            val options = info.children?.size ?: 0
            if (options > 0 && info.isImage) {
                // Wraps forward. With 3 options and selectedChild 2, the value 3 fails the < 3
                // check, so INITIAL_INDEX 0 is used.
                applyImageOption(info, (info.selectedChild + 1).takeIf { it < options } ?: INITIAL_INDEX)
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun selectPrevImageOption() {
        if (adapter.data.size == 0) return
        adapter.data.forEach { info ->
            val options = info.children?.size ?: 0
            if (options > 0 && info.isImage) {
                // Wraps backward. With 3 options and selectedChild 0, the value -1 fails the
                // check, so options - 1 = 2 is used.
                applyImageOption(info, (info.selectedChild - 1).takeIf { it >= 0 } ?: (options - 1))
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun addOrUpdateFile(fileInfo: FileInfo): FileInfo {
        // look up an item with the same url or the same non-empty file uid
        var foundIndex = -1
        var foundFile: FileInfo? = null
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val item = adapter.getItem(i) as FileInfo? ?: continue
            // A row matches on equal url, or on equal file uids when both are non-empty; the first
            // match wins.
            if (item.url == fileInfo.url || (!item.fileUid.isNullOrEmpty() && !fileInfo.fileUid.isNullOrEmpty() && item.fileUid == fileInfo.fileUid)) {
                foundIndex = i
                foundFile = item
                break
            }
        }
        val index = foundIndex
        val existingFile = foundFile
        if (existingFile != null) {
            // update existed file info
            if(!existingFile.fetched && fileInfo.fileName.isNotEmpty()){
                if (existingFile.fileName.isEmpty()) {
                    existingFile.fileName = fileInfo.fileName
                } else {
                    val ext = File(fileInfo.fileName).extension
                    val typeFromMime = if (fileInfo.mimeType.isNullOrEmpty()) null else MimeTypeMap.getSingleton().getExtensionFromMimeType(fileInfo.mimeType)
                    if (typeFromMime != null && typeFromMime != "bin") {
                        if (typeFromMime == ext) {
                            if(!existingFile.fileName.endsWith(ext)) {
                                existingFile.fileName = existingFile.fileName + "." + ext
                            }
                        } else if(!existingFile.fileName.endsWith(typeFromMime)) {
                            existingFile.fileName = existingFile.fileName + "." + typeFromMime
                        }
                    } else if(!existingFile.fileName.endsWith(ext)) {
                        existingFile.fileName = existingFile.fileName + "." + ext
                    }
                }
            }
            // The following fields are overwritten only when the incoming value is positive or
            // non-empty, so a partial update never erases earlier data.
            if(fileInfo.fileSize > 0) {
                existingFile.fileSize = fileInfo.fileSize
            }
            if(fileInfo.dimensions.area > 0){
                existingFile.dimensions = fileInfo.dimensions
            }
            if (!fileInfo.thumbUrl.isNullOrEmpty()) {
                existingFile.thumbUrl = fileInfo.thumbUrl
            }
            if (!fileInfo.mimeType.isNullOrEmpty()) {
                existingFile.mimeType = fileInfo.mimeType
            }
            if (!fileInfo.validateMessage.isNullOrEmpty()) {
                existingFile.validateMessage = fileInfo.validateMessage
            }
            // Warnings are not applied to a row whose error is an ExternalSource.
            if (!fileInfo.warningMsg.isNullOrEmpty() && existingFile.error !is ExternalSource) {
                existingFile.warningMsg = fileInfo.warningMsg
                existingFile.warningResolution = fileInfo.warningResolution
            }
            // update live stream flag
            if (fileInfo.isLiveStream) {
                existingFile.isLiveStream = fileInfo.isLiveStream
            }
            if (fileInfo.isMasterFile) {
                existingFile.isMasterFile = fileInfo.isMasterFile
            }
            // Children are adopted only if the row has none yet, and each takes the existing row's
            // webUrl.
            if (fileInfo.hasChildren() && !existingFile.hasChildren()) {
                val children = fileInfo.children?.onEach {
                    it.webUrl = existingFile.webUrl
                }
                existingFile.children = children
            }
            // Unlike the other fields, fetched is always overwritten, so it can go from true back
            // to false.
            existingFile.fetched = fileInfo.fetched
            // The title falls back to the file name before normalization sanitizes both.
            if(existingFile.title.isNullOrEmpty()) {
                existingFile.title = existingFile.fileName
            }
            normalizeFileInfo(existingFile)
            adapter.notifyItemChanged(index)
        } else {
            // add new file info
            normalizeFileInfo(fileInfo)
            adapter.data.add(fileInfo)
            // New rows are always appended at the end of the list.
            adapter.notifyItemRangeInserted(adapter.data.size - 1, 1)
            adapter.onItemsTrimmed(1)
        }
        updateButtonVisibility()
        // Returns the instance that now lives in the list, which is not the argument when a match
        // was found.
        return existingFile ?: fileInfo
    }

    fun updateButtonVisibility() {
        // The list shows only when it has rows, and select-all only when there are two or more.
        fileListView.isVisible = adapter.itemCount != 0
        ibSelectAllDownload.isVisible = adapter.itemCount > 1

        var shouldShowImageOption = false
        // Both image option buttons are shown together when any row is an image.
        adapter.data.forEach { info ->
            if(info.isImage) {
                shouldShowImageOption = true
                return@forEach
            }
        }
        ibNextImageOption.isVisible = shouldShowImageOption
        ibPrevImageOption.isVisible = ibNextImageOption.isVisible
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout editor, so the view fields stay uninitialized there.
        if (isInEditMode) {
            return
        }
        etDownloadURL = findViewById<EditText>(R.id.etDownloadURL)!!
        tvFileInfo = findViewById<TextView>(R.id.tvFileInfo)!!
        tvErrorMessage = findViewById<TextView>(R.id.tvErrorMessage)!!
        ibInfoReload = findViewById<ImageButton>(R.id.ibInfoReload)!!
        fileListView = findViewById<RecyclerView>(R.id.fileListView)!!
        ibSelectAllDownload = findViewById<ImageButton>(R.id.ibSelectAllDownload)!!
        ibNextImageOption = findViewById<ImageButton>(R.id.ibNextImageOption)!!
        ibPrevImageOption = findViewById<ImageButton>(R.id.ibPrevImageOption)!!
    }

    fun setFileList(fileList: MutableList<FileInfo>) {
        adapter.data.let {
            // The identity check matters because passing the adapter's own list would clear it
            // before addAll, leaving it empty.
            if (fileList !== it) {
                it.clear()
                it.addAll(fileList)
            }
        }
        adapter.notifyDataSetChanged()
        updateButtonVisibility()
    }

    fun setup(activity: BaseActivity) {
        // Repeat calls return early, so the view model and adapter are created only once.
        if (setupDone) {
            return
        }
        setupDone = true
        viewModel = activity.getViewModel(FileInfoListViewModel::class.java) as FileInfoListViewModel
        adapter = FileInfoAdapter(fileListView, viewModel, activity).apply {
            setLoadMoreEnabled(false)
            refreshView?.setAllowRefresh(false)
        }
        // Starts empty, which also hides the list and all buttons.
        setFileList(mutableListOf())
    }

    private var setupDone = false
    private lateinit var viewModel: FileInfoListViewModel
    lateinit var adapter: FileInfoAdapter

    val fileCount: Int
        get() = adapter.itemCount

    lateinit var etDownloadURL: EditText
    lateinit var tvFileInfo: TextView
    lateinit var tvErrorMessage: TextView
    lateinit var ibInfoReload: ImageButton
    lateinit var fileListView: RecyclerView
    lateinit var ibSelectAllDownload: ImageButton
    lateinit var ibNextImageOption: ImageButton
    lateinit var ibPrevImageOption: ImageButton
}
