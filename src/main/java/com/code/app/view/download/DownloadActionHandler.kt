/*
 * Dispatches a follow-up chosen by the action code when invoked as a callback: 0 refreshes the
 * summary, 1 clears downloads and 2 plays the promo animation if data is true. Any other code
 * clears errors, and 1 and the other codes then reload.
 */
package com.code.app.view.download

import com.code.app.downloader.command.ClearDownloads
import com.code.app.downloader.command.ClearErrors

class DownloadActionHandler(private val fragment: DownloadListFragment, private val action: Int)
    : Function1<Any?, Unit> {
    override fun invoke(data: Any?): Unit {
        when(action) {
            0 -> {
                fragment.refreshSummary()
            }

            1 -> {
                fragment.viewModel.downloader
                    .dispatchCommand(ClearDownloads())
                fragment.viewModel.reload()
            }

            2 -> {
                // The cast throws for null or non-Boolean data.
                val result = (data as Boolean)
                if(result) {
                    fragment.showPromoAnimation()
                }
            }

            else -> {
                fragment.viewModel.downloader.dispatchCommand(ClearErrors())
                fragment.viewModel.reload()
            }
        }
    }
}
