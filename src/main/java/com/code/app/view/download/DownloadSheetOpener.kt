/*
 * Opens a bottom sheet with the details of the download at a given adapter position, first
 * measuring the media's pixel size when it is an image or a video. open is a suspend function: it
 * shows a progress dialog, reads the size on Dispatchers.IO, stores it on the download through
 * setMediaSize, and in a finally block closes the dialog before the sheet is built. The sheet
 * holds a data-bound layout for the DownloadItem plus up to two action rows, chosen by the app
 * config and the download's status. It returns early, showing nothing, when the fragment has no
 * context or adapter, or the position has no item.
 */
package com.code.app.view.download

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import callback.DialogCallback
import com.code.app.downloader.model.DownloadStatus
import config.ContentSelectorCache
import databind.BindingInflater
import dialog.ProgressDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.RxLogger
import media.MediaType
import mediaparser.MediaItemParser
import sheet.SheetViews
import java.io.File

/**
 * شیت پایین جزئیات یک دانلود را در لیست دانلودها باز می‌کند.
 */
class DownloadSheetOpener(
    private val fragment: DownloadListFragment,
    private val position: Int
) {
    suspend fun open() {
        val context = fragment.context ?: return
        val adapter = fragment.adapter ?: return
        // The adapter item is cast to a nullable DownloadItem, so an empty position ends the call
        // here.
        val downloadItem = adapter.getItem(position) as DownloadItem? ?: return

        val filePath = downloadItem.download.filePath()
        val mediaItem = MediaItemParser.parse(downloadItem.download.uri(), filePath)

        // Any other media type skips the dialog and the measuring and goes straight to the sheet.
        if (mediaItem.type === MediaType.IMAGE || mediaItem.type === MediaType.VIDEO) {
            ProgressDialogs.show(
                context,
                2131886085,
                context.getString(2131952118),
                true,
                context.getString(2131951679),
                false,
                DialogCallback(1)
            )

            // تنظیم سایز (در پس زمینه)
            try {
                // withContext suspends open until the block finishes, so the file work runs off
                // the calling thread and the sheet code below resumes on the caller's dispatcher.
                withContext(Dispatchers.IO) {
                    val size: Size? = if (mediaItem.type !== MediaType.IMAGE) {
                        val mediaFile = downloadItem.download.filePath()
                        val uri = downloadItem.download.uri()
                        val retriever = MediaMetadataRetriever()
                        try {
                            // The download's URI is preferred; when it is null a file URI built
                            // from the stored path is used.
                            retriever.setDataSource(context, uri ?: Uri.fromFile(File(mediaFile)))
                            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            // Metadata comes back as strings, e.g. "1920" and "1080" give
                            // Size(1920, 1080); a non-numeric value throws in toInt and is caught
                            // below, giving null.
                            if (width != null && height != null) Size(width.toInt(), height.toInt()) else null
                        } catch (e: Throwable) {
                            RxLogger.q()
                            null
                    } finally {
                            // Released in finally so the retriever is freed on success and on
                            // failure alike.
                            retriever.release()
                        }
                    } else {
                        val imageFile = downloadItem.download.filePath()
                        try {
                            val options = BitmapFactory.Options()
                            // With inJustDecodeBounds only the header is read to fill outWidth and
                            // outHeight, and no pixel buffer is allocated.
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(imageFile, options)
                            if (options.outWidth != 0) Size(options.outWidth, options.outHeight) else null
                        } catch (e: Throwable) {
                            RxLogger.q()
                            null
                        }
                    }

                    if (size != null) {
                        // Size.toString writes width, "x", height, so the stored value looks like
                        // "1920x1080"; nothing is stored when measuring failed.
                        downloadItem.download.setMediaSize(size.toString())
                    }
                    size
                }
            } finally {
                try {
                    // An error while cancelling is logged and dropped, so the shared dialog field
                    // is still cleared and the sheet still opens.
                    ProgressDialogs.dialog?.cancel()
                } catch (e: Throwable) {
                    RxLogger.q()
                }
                ProgressDialogs.dialog = null
            }
        }

        val appConfig = ContentSelectorCache.appConfig

        val binding = BindingInflater.inflate(
            LayoutInflater.from(fragment.requireContext()),
            2131558526,
            BindingInflater.defaultComponent
        )
		
        // executePendingBindings applies the bound item at once, so the views are filled before
        // the root is put into the sheet.
        binding.setVariable(1, downloadItem)

        binding.executePendingBindings()

        val activity = fragment.requireActivity()
        val sheet = SheetViews.create(activity)
        // When the sheet has no content container, the bound layout is not added.
        sheet.contentContainer?.addView(binding.root)
		
        // عنوان
        sheet.setSubtitle(downloadItem.download.title() ?: "", false)

        // اگر در تنظیمات فعال بود و فایل مسیر داشت، این دکمه را اضافه کن
        if (appConfig.spopn && filePath.isNotEmpty()) {

            // This row needs both the spopn config flag and a non-empty file path; its listener
            // gets the fragment and the position, not the item.
            sheet.addTitleRes(2131951697, icon = 2131231290, onClickListener = DownloadPositionClickListener(fragment, position))

        }

        // اگر دانلود کامل شده بود، این دکمه را نشان بده
        if (downloadItem.download.status() === DownloadStatus.COMPLETED) {

            // Shown only when the status is COMPLETED; the listener receives the action code 3,
            // the item and the fragment.
            sheet.addTitleRes(2131951705, icon = 2131231094, onClickListener = DownloadActionClickListener(3, downloadItem, fragment))
        }

        sheet.show(null)

    }

}
