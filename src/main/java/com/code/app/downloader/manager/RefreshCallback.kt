/*
 * Refreshes the manager whenever invoked; both mode branches do the same and the arguments are
 * ignored.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadSummary

class RefreshCallback(private val manager: DownloadManager, private val mode: Int): (List<*>, DownloadSummary) -> Unit {

    override fun invoke(p1: List<*>, p2: DownloadSummary) {
        when (mode) {
            0 -> manager.refresh()
            else -> manager.refresh()
        }
    }
}
