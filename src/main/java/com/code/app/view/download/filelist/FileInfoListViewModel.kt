package com.code.app.view.download.filelist

import app.list.ListViewModel
import com.code.app.downloader.model.FileInfo

/**
 * List model of the download dialog's file list. The rows are put in by DownloadInputView, so
 * there is never a further page to fetch.
 */
class FileInfoListViewModel : ListViewModel<FileInfo>() {
    override fun fetch() {
        loadMoreCompleted.value = true
        loadMoreEnd.value = true
    }

    override fun reload() {}
}
