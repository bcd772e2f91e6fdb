/*
 * Packs five unrelated two-argument callbacks into one Function2, and kind picks which one runs.
 * The owner and argument are captured when the callback is built, and p1 and p2 arrive when it is
 * called. Kind 0 passes a file probe result to a DownloadClient's errorListener on that client's
 * coroutine scope. Kind 2 stamps a uid onto a FileInfo and hands it to another DownloadCallback,
 * so it can wrap a kind 0 instance. Kind 1 tells a finished-downloads callback whether the manager
 * still holds an active download, kind 3 shows a DownloadFragment's URL lookup result or error,
 * and kind 4 opens a link from a dialog. Each branch casts its values without checks, so a kind
 * paired with the wrong objects throws ClassCastException.
 */
package com.code.app.downloader

import account.AccountUnavailableException
import account.CaptchaException
import android.content.DialogInterface
import android.view.View
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.workder.DownloadsFinishedCallback
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.DownloadListFragment
import com.code.domain.app.model.MediaFile
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.launch
import logging.RxLogger
import remote.ThrottledException
import remote.VideoNotFoundException
import util.ThrowableUtils

/**
 * Only kinds 0 to 4 do anything; any other value falls through the when and just returns Unit.
 */
class DownloadCallback(val kind: Int, val owner: Any?, val argument: Any?) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val e = owner as DownloadClient
                // uniqueId is used only when the probe returned no FileInfo; a non-null fileInfo
                // is passed on unchanged.
                val uniqueId = argument as String
                val fileInfo = p1 as FileInfo?
                val throwable = p2 as Throwable?
                // The probe result goes to errorListener tagged with the uid; a failure as a bare
                // entry carrying the error.
                e.scope.launch {
                    e.errorListener?.invoke(fileInfo ?: FileInfo(url = "", fileName = "", fileSize = 0L, fileUid = uniqueId, error = throwable))
                }
            }

            1 -> {
                val e = owner as DownloadsFinishedCallback
                val manager = argument as DownloadManager
                val downloads = p1 as List<*>
                val summary = p2 as DownloadSummary
                // Starts true, so an empty download list, or one with no download in an active
                // state, counts as all finished.
                var completedAll = true
                manager.downloads.let {
                    if (it.isNotEmpty()) {
                        // The loop stops at the first download in any of the six active states, so
                        // a single QUEUED entry among many others makes the result false.
                        for (dx in it) {
                            if (dx.status == DownloadStatus.ADDED ||
                                dx.status == DownloadStatus.DOWNLOADING ||
                                dx.status == DownloadStatus.QUEUED ||
                                dx.status == DownloadStatus.CONNECTING ||
                                dx.status == DownloadStatus.CANCELLING ||
                                dx.status == DownloadStatus.PROCESSING
                            ) {
                                completedAll = false;
                                break;
                            }
                        }
                    }
                }
                e.invoke(completedAll)
            }

            2 -> {
                val e = owner as DownloadCallback
                val uniqueId = argument as String
                val fileInfo = p1 as FileInfo?
                val throwable = p2 as Throwable?

                fileInfo?.fileUid = uniqueId
                // Because fileUid is set before forwarding, a wrapped kind 0 callback gets a
                // FileInfo that already carries the uid; a null fileInfo stays null, and kind 0
                // then builds its fallback entry.
                e.invoke(fileInfo, throwable)
            }

            3 -> {
                val e = owner as DownloadFragment
                val url = argument as String
                val fileFromUrl = p1 as MediaFile?
                val error = p2 as Throwable?
                e.inputView?.findViewById<View>(R.id.video_thumbnail_progress)?.visibility = View.GONE
                if (error != null) {
                    // The checks run in order and the first matching cause wins; IOException also
                    // matches its subclasses, so any I/O cause in the chain gets the throttled
                    // text.
                    val msg: String = if (ThrowableUtils.hasCause(error, ThrottledException::class.java)
                        || ThrowableUtils.hasCause(error, ConnectException::class.java)
                        || ThrowableUtils.hasCause(error, SocketTimeoutException::class.java)
                        || ThrowableUtils.hasCause(error, IOException::class.java)
                    ) {
                        // The resource text and the matching cause's message are joined by a blank
                        // line, giving "<resource text>\n\n<cause message>".
                        e.hostContext().getString(R.string.youtube_error_throttled).run {
                            ThrowableUtils.findCauseMessage(error, ThrottledException::class.java).let { "$this\n\n$it" }
                        }
                    } else if (ThrowableUtils.hasCause(error, VideoNotFoundException::class.java)) {
                        e.hostContext().getString(R.string.invidious_error_video_not_found).run {
                            ThrowableUtils.findCauseMessage(error, VideoNotFoundException::class.java).let { "$this\n\n$it" }
                        }
                    } else if (ThrowableUtils.hasCause(error, AccountUnavailableException::class.java)) {
                        e.hostContext().getString(R.string.ytn_account_not_available).run {
                            ThrowableUtils.findCauseMessage(error, AccountUnavailableException::class.java).let { "$this\n\n$it" }
                        }
                    } else if (ThrowableUtils.hasCause(error, CaptchaException::class.java)) {
                        e.hostContext().getString(R.string.ytn_captcha_error).run {
                            ThrowableUtils.findCauseMessage(error, CaptchaException::class.java).let { "$this\n\n$it" }
                        }
                    } else {
                        e.hostContext().getString(R.string.could_not_load_information)
                    }

                    val prefix = if ("internet".contains("_kc"))
                        e.hostContext().getString(R.string.something_went_wrong)
                    else
                        e.hostContext().getString(R.string.no_internet_connection)

                    // The shown text is the prefix, a colon, a blank line, then msg.
                    val fullErrorMessage = "$prefix:\n\n$msg"

                    e.inputView?.tvErrorMessage?.text = fullErrorMessage

                    e.inputView?.tvErrorMessage?.visibility = View.VISIBLE

                    RxLogger.logError(error)

                    // Report the underlying cause when the message is only a generic wrapper
                    var reportedError: Throwable = error
                    if (error.message?.contains("An error has occurred") == true) {
                        error.cause?.let { reportedError = it }
                    }
                    // The URL goes into the reported message, so the report identifies which link
                    // failed.
                    e.errorReport.report(Exception("Social fetch error: $url ", reportedError))

                } else {
                    // Nothing is added if the fragment's view is already gone when the result
                    // arrives.
                    if (e.inputView == null) return Unit
                    if (fileFromUrl != null) {
                        // A non-master file with children adds one item per child, and each child
                        // is created with the original url; a childless file, or a master file,
                        // adds itself as one item.
                        if (!fileFromUrl.isMasterFile) {
                            if (!fileFromUrl.children.isNullOrEmpty()) {
                                fileFromUrl.children?.let { children ->
                                    for (file in children) {
                                        e.addDownloadItem(e.createDownloadItem(file, url))
                                    }
                                }
                            } else {
                                e.addDownloadItem(e.createDownloadItem(fileFromUrl, url))
                            }
                        } else {
                            e.addDownloadItem(e.createDownloadItem(fileFromUrl, url))
                        }
                    } else {
                        // A null result with no error is shown as an unsupported URL.
                        e.showMessage(R.string.unsupported_url_message)
                    }
                }
            }

            4 -> {
                val e = owner as DownloadListFragment
                val thumbUrl = argument as String
                val dialog = p1 as DialogInterface
                val fromUser = p2 as Boolean

                e.openLink(thumbUrl)
            }

        }
        return Unit
    }
}
