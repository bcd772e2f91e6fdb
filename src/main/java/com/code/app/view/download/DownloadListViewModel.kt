/*
 * Backs a paged download list. setup connects listener lambdas on the download manager, so page
 * results, summaries and per-item updates flow back into this view model. Pages are requested by
 * dispatching a DownloadCommand that carries a page index, the sort order and the filters. Results
 * are turned into DownloadItem off the main thread and merged into originalList, which page 0
 * replaces and later pages extend. reload is debounced through a main-looper handler, and setup
 * must run before any fetch or reload because the listeners it installs deliver every result.
 */
package com.code.app.view.download

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.code.app.downloader.DownloadManagerImpl
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import command.DownloadCommand
import dialog.DialogHelper
import factory.DownloadItemFactory
import io.reactivex.rxjava3.internal.operators.observable.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.MediaInteractor
import provider.PreferencesProvider
import app.support.StorageUtils
import app.list.ListViewModel

class DownloadListViewModel : ListViewModel<DownloadItem>() {

	companion object {
		const val PAGE_SIZE = 20
	}

    /**
     * Holds the items of every page loaded so far; its size decides which page fetch asks for
     * next.
     */
    var originalList: MutableList<DownloadItem> = ArrayList()
    lateinit var mediaInteractor: PreferencesProvider<MediaInteractor>
    lateinit var preferences: SharedPreferences
    lateinit var downloader: com.code.app.downloader.DownloadClient
    lateinit var context: PreferencesProvider<Context>

    private val handler = Handler(Looper.getMainLooper())
    private val reloadDownloadsRunnable = Runnable {
        requestReloadDownloads()
    }

	/**
	 * Comes from the last page callback; starting at 1 makes the first fetch with an empty list
	 * still request page 0.
	 */
	var totalDownload: Int = 1
		private set
	var summary: DownloadSummary = DownloadSummary(0, 0, 0, 0, 0, 0L, 0L)
		private set

	private var sortOrder = SortOrder.CREATED_DESC

    var filterByStatus: DownloadStatus = DownloadStatus.UNKNOWN
    var filterByFileType: Int = -1

    var sortBy: Logger2 = Logger2.MODIFIED
    var orderBy: SortDirection = SortDirection.DESC

	// region Setup

	fun setup(downloadUpdate: (downloadUpdate: DownloadUpdate, payload: Any?) -> Unit, summaryUpdate: (summary: DownloadSummary) -> Unit, downloadRenamed: (downloadUpdate: DownloadUpdate, payload: Any?) -> Unit) {
		// Both here and in every command call the client is cast to DownloadManagerImpl, so any
		// other DownloadClient implementation throws ClassCastException.
		val download = downloader as DownloadManagerImpl
		download.updateListener = downloadUpdate
		download.changeListener = downloadRenamed
		download.summaryListener = { summary: DownloadSummary -> onSummaryReceived(summaryUpdate, summary) }
		download.pageListener = { downloadList: List<DownloadUpdate>, page: Int, totalRecords: Int, summary: DownloadSummary? ->
			onDownloadPage(downloadList, page, totalRecords, summary)
		}

		StorageUtils.enqueueDownloadWorker(download.context)
	}

	// endregion

	// region Call back

	private fun onDownloadPage(responseItems: List<DownloadUpdate>, page: Int, totalRecords: Int, summary: DownloadSummary?) {
		loading.h(false)
		this.totalDownload = totalRecords
		// A page may carry no summary; the previous one is then kept.
		this.summary = summary ?: this.summary
        startLoadPageAsync(totalRecords, page, responseItems)
	}

	private fun onSummaryReceived(onSummaryUpdate: (summary: DownloadSummary) -> Unit, summary: DownloadSummary) {
		this.summary = summary
		onSummaryUpdate(summary)
	}

    private fun startLoadPageAsync(totalRecords: Int, page: Int, responseItems: List<DownloadUpdate>) {
        viewModelScope.launch {
            // Items are built on Dispatchers.Default, and onLoadPageCompleted then runs back on
            // the viewModelScope dispatcher.
            val items = withContext(Dispatchers.Default) {
                responseItems.map { DownloadItemFactory.create(it) }.toMutableList()
            }

            onLoadPageCompleted(items, totalRecords, page)
        }
    }

	private fun onLoadPageCompleted(items: MutableList<DownloadItem>, totalRecords: Int, page: Int) {
		loadMoreCompleted.g(true)

		// Page 0 counts only its own items because originalList is about to be replaced; e.g.
		// totalRecords 45, 40 items held and a page of 5 gives 45 >= 45, so loadMoreEnd fires.
		if ((if (page == 0) items.size else originalList.size + items.size) >= totalRecords) {
			loadMoreEnd.g(true)
		}

		// Page 0 replaces the list and emits reset; any other page appends and emits only its new
		// items.
		if (page == 0) {
			originalList = items
			reset.g(originalList)
		} else {
			originalList.addAll(items)
			data.g(items)
		}
	}

	private fun onLoadingChanged(loading: Boolean) {
		if (!loading) {
			this.loading.h(false)
		}
	}

	// endregion

	override fun fetch() {
		// The page index is derived from the list size: 40 items with PAGE_SIZE 20 gives page 2,
		// so the index is exact only when the loaded count is a multiple of PAGE_SIZE.
		if (originalList.size < totalDownload) {
			requestDownloadList(originalList.size / PAGE_SIZE)
		} else {
			loadMoreCompleted.g(true)
			loadMoreEnd.g(true)
		}
	}

	// region Public

    override fun reload() {
        // Each call cancels the pending run before posting a new one, so three calls within 300 ms
        // lead to a single request.
        handler.removeCallbacks(reloadDownloadsRunnable)
        handler.postDelayed(reloadDownloadsRunnable, 300)
    }

    /**
     * Always asks for page 0 with the current sort and filters, so the result replaces
     * originalList.
     */
    fun requestReloadDownloads() {
        loading.h(true)
        (downloader as DownloadManagerImpl).dispatchCommand(DownloadCommand(0, sortOrder, filterByStatus, filterByFileType))
    }

    private fun requestDownloadList(page: Int) {
        (downloader as DownloadManagerImpl).dispatchCommand(DownloadCommand(page, sortOrder, filterByStatus, filterByFileType))
    }

	fun filterDownloads() {
		// Maps the sortBy and orderBy pair to a SortOrder; any unmatched pair, including MODIFIED
		// with DESC, falls through to CREATED_DESC.
		sortOrder = when {
			sortBy == Logger2.NAME && orderBy == SortDirection.ASC -> SortOrder.TITLE_ASC
			sortBy == Logger2.NAME && orderBy == SortDirection.DESC -> SortOrder.TITLE_DESC
			sortBy == Logger2.SIZE && orderBy == SortDirection.ASC -> SortOrder.SIZE_ASC
			sortBy == Logger2.SIZE && orderBy == SortDirection.DESC -> SortOrder.SIZE_DESC
			sortBy == Logger2.MODIFIED && orderBy == SortDirection.ASC -> SortOrder.CREATED_ASC
			else -> SortOrder.CREATED_DESC
		}

		reload()
	}

	fun resyncToGallery(filePath: String, callback: () -> Unit) {
		// The scan callback runs off the main thread; launching in viewModelScope moves callback
		// onto the view model's dispatcher.
		MediaScannerConnection.scanFile(context.get(), arrayOf(filePath), null) { _, _ ->
			a_2.g()

			viewModelScope.launch {
				callback()
			}
		}
	}

	// endregion

	// region Actions

	fun setWallpaper(file: Uri) {
		// Passes a supplier of the file and a result callback, which closes the current dialog and
		// then posts either the error message or a string resource.
		mediaInteractor.get().apply {
			setWallpaper(
				{ file },
				{ _: Boolean?, error: Throwable? ->
					try {
						// A failure while cancelling is swallowed, so the dialog reference is
						// still cleared below.
						DialogHelper.currentDialog?.cancel()
					} catch (e: Throwable) {
						a_2.q()
					}
					DialogHelper.currentDialog = null

					if (error != null) {
						message.g(error.message)
						a_2.q()
					} else {
						message.g(context.get().getString(2131952163))
					}
				}
            )
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Drops any pending reload so it cannot dispatch a command after the downloader is
        // released.
        handler.removeCallbacks(reloadDownloadsRunnable)
        (downloader as DownloadManagerImpl).release()
        mediaInteractor.get().release()
    }

    // endregion
}
