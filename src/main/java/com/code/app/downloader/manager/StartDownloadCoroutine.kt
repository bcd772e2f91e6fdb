/*
 * Builds the save location for a new download and then reports it as added before handing it
 * either to the HLS manager or to the fetch2 downloader. The path comes from the explicit file in
 * downloadData, or else from a folder under the configured or a default downloads directory.
 * Storage work runs on Dispatchers.IO, and status changes go through updateStatus. Non-HLS
 * downloads then avoid a name clash, obtain a SAF URI and enqueue a high-priority request that
 * carries the download's metadata as extras. If the folder or the URI can't be obtained, the call
 * sets an error status and returns early.
 */
package com.code.app.downloader.manager

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.R
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManagerProvider
import app.download.db.DownloadCallbacks
import com.code.app.downloader.model.*
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request as DownloadRequest
import com.tonyodev.fetch2core.MutableExtras as Params
import logging.RxLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.support.StorageUtils
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap

/**
 * Starts a download. Resolves the destination file, registers the [DownloadUpdate] as added and
 * hands it either to the HLS manager or to the downloader with a request targeting the file's URI.
 * An error status is reported when the destination folder or the file URI can't be obtained.
 *
 * @param downloadData The [DownloadData] model associated with the download.
 * @param remoteFileName The file name reported by the remote side.
 * @param downloadUpdate The [DownloadUpdate] queue item representing the download.
 * @param remoteMimeType The MIME type reported by the remote side.
 */
internal suspend fun DownloadManager.startDownloadCoroutine(
    downloadData: DownloadData,
    remoteFileName: String,
    downloadUpdate: DownloadUpdate,
    remoteMimeType: String)  {
    val context: Context = context
    val sam = SafManagerProvider.getInstance(context)
    // explicitFileName is null only when downloadFile is empty; a path such as "/x/clip" gives
    // "clip".
    val explicitFileName: String? =
        if (downloadData.downloadFile.isEmpty()) null else File(downloadData.downloadFile).getName()
    var finalFileName =
        if (explicitFileName == null || explicitFileName.isEmpty()) remoteFileName else explicitFileName
    if (explicitFileName != null && !explicitFileName.isEmpty()) {
        // Without an extension of its own, the explicit name takes the remote file's extension
        if (File(explicitFileName).extension.isEmpty()) {
            // For example, if the explicit name is "clip", the remote name is "video.mp4" and
            // getExtension returns "mp4", this yields ".mp4".
            val extension =
                "." + FileNameUtils.getExtension(remoteFileName)
            var sanitized = FileNameUtils.sanitizeFileName(explicitFileName)
            // indexOf searches the whole sanitized name, not just its end, so a name already
            // holding the extension anywhere gets no suffix.
            if (sanitized.indexOf(extension) == -1) sanitized += extension
            finalFileName = sanitized
        }
    }
    // The explicit path keeps its directories with the name swapped for finalFileName, so
    // "/x/clip" becomes "/x/clip.mp4" in the example above; an empty result sends the code to the
    // folder-building branch below.
    var savePath: String =
        if (explicitFileName != null) downloadData.downloadFile.replace(
            explicitFileName,
            finalFileName
        ) else ""
    // With no explicit file, the path becomes downloadsDir/appFolderName[/sanitized
    // title]/finalFileName.
    if (savePath.isEmpty()) {
        val folderTitle: String? =
            if (!downloadUpdate.upTitle.isNullOrEmpty()) FileNameUtils.sanitizeFileName(
                downloadUpdate.upTitle!!
            ) else null

        var downloadsDir = settings.downloadFolder
        if (downloadsDir.isEmpty()) {
            // Fallback order: the public Downloads directory, then the app-specific external
            // Downloads directory, then the external storage root when the app directory is
            // unavailable.
            var defaultDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!defaultDir.exists()) {
                defaultDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (defaultDir == null) defaultDir = Environment.getExternalStorageDirectory()
            }
            downloadsDir = defaultDir.getAbsolutePath()
        }
        // getIdentifier returns 0 when no "app_name" string exists, and a lookup failure leaves it
        // at 0; both cases use the "Downloader" folder.
        var resId = 0
        try {
            resId = context.getResources().getIdentifier(
                "app_name",
                "string",
                context.getPackageName()
            )
        } catch (e: Exception) {
            RxLogger.logError(e)
        }
        var folderName: String? = if (resId != 0) context.getString(resId) else null
        if (folderName == null) folderName = "Downloader"

        val appFolder = File(downloadsDir, folderName)
        val folderDir = if (folderTitle != null) File(appFolder, folderTitle) else appFolder

        // The result of ensureFolderExists is not relied on; existence is checked again through
        // sam on the next line.
        withContext(Dispatchers.IO) { ensureFolderExists(sam, folderDir, this@startDownloadCoroutine) }
        val folderExists = withContext(Dispatchers.IO) { sam.exists(folderDir.getAbsolutePath()) }
        // This return happens before the ADDED step, so a failed folder never enters
        // pendingUpdates.
        if (!folderExists) {
            downloadUpdate.setError(Exception(context.getString(R.string.message_permission_denied)))
            this.updateStatus(DownloadStatus.ERROR, downloadUpdate)
            return
        }

        savePath = File(folderDir, finalFileName).getAbsolutePath()
    }
    var saveFile = File(savePath)
    // Status ADDED is set before the HLS check, so both paths are added to pendingUpdates and
    // reported as ADDED.
    downloadUpdate.setStatus(DownloadStatus.ADDED)
    downloadUpdate.setDownloadTitle(finalFileName)
    downloadUpdate.setDownloadFile(saveFile.getAbsolutePath())
    if (downloadUpdate.downloadMimeType.isNullOrEmpty()) {
        downloadUpdate.setDownloadMimeType(remoteMimeType)
    }
    this.pendingUpdates.add(downloadUpdate)
    this.updateStatus(DownloadStatus.ADDED, downloadUpdate)

    val isHlsDownload: Boolean = isHlsUrl(
        downloadUpdate.downloadUrl,
        finalFileName,
        if (downloadUpdate.downloadMimeType == null) remoteMimeType else downloadUpdate.downloadMimeType
    )
    if (isHlsDownload) {
        val hlsManager = this.hlsManager
        // Gets null once the stream is queued, or the error.
        val callback = DownloadCallbacks(3, this, downloadUpdate)
        // launch only schedules the coroutine, so the lock is held while the download is
        // scheduled, not while it runs; the return below skips the name-conflict check and the URI
        // lookup.
        synchronized(hlsManager) {
            hlsManager.scope.launch { hlsManager.startDownload(downloadUpdate, callback) }
        }
        return
    }

    // Only non-HLS downloads get here; the file is renamed to a unique name only when sam reports
    // it exists, and the next lines copy the result into both models.
    val fileStatus = withContext(Dispatchers.IO) { resolveSaveFile(sam, saveFile, finalFileName) }
    saveFile = fileStatus.first
    finalFileName = fileStatus.second
    downloadUpdate.setDownloadTitle(finalFileName)
    downloadUpdate.setDownloadFile(saveFile.getAbsolutePath())
    downloadData.setTitle(finalFileName)
    downloadData.setDownloadFile(saveFile.getAbsolutePath())
    downloadData.setTotalSize(downloadUpdate.totalSize)
    downloadData.setDownloadedSize(downloadUpdate.downloadedSize)
    if (downloadData.mimeType.isNullOrEmpty()) {
        downloadData.setMimeType(remoteMimeType)
    }

    var causeException: Throwable? = null
    // Any exception from the lookup is kept as the cause instead of propagating, so it can be
    // attached to the error reported below.
    val targetUri: Uri? = try {
        withContext(Dispatchers.IO) { fileUriLookup(this@startDownloadCoroutine, saveFile) }
    } catch (e: Throwable) {
        causeException = e
        null
    }

    if (targetUri == null) {
        // This builds a diagnostic message listing the persisted URI permissions, the document
        // tree path and the storage roots; a failure while building it is ignored so that the
        // error status is still reported.
        try {
            val perms = StorageUtils.listPersistedUriPermissions(context).joinToString { it.uri.toString() }
            val filePath = saveFile.getAbsolutePath()
            val permPath = sam.getDocumentTree(context, saveFile.getAbsolutePath()).first
            val msg = "Could not create file uri for $filePath, perm path: $permPath, granted perms: [$perms], ext paths: [${
                StorageUtils.getExternalStorageRoots(context).joinToString()
            }]"
            causeException = IOException(msg, causeException)
        } catch (ignored: Throwable) {
        }
        downloadUpdate.setError(Exception(context.getString(R.string.message_download_permission), causeException))
        this.updateStatus(DownloadStatus.ERROR, downloadUpdate)
        return
    }

    // The URI may map to a path other than saveFile, for example after the storage layer renames
    // the file; in that case both models store the mapped path.
    val absolutePath: String? = StorageUtils.getPathFromUri(context, targetUri)
    // downloadData and downloadUpdate both take the path the URI maps to.
    if (absolutePath != null && !absolutePath.isEmpty() && saveFile.getAbsolutePath() != absolutePath) {
        downloadData.setDownloadFile(absolutePath)
        downloadUpdate.setDownloadFile(absolutePath)
    }

    // The request targets the URI string, not the file path, so writes go through SAF.
    val request = DownloadRequest(downloadData.downloadUrl, targetUri.toString()).apply {
        priority = Priority.HIGH
        networkType = if (this@startDownloadCoroutine.settings.isWifiOnly) NetworkType.WIFI_ONLY else NetworkType.ALL
        val extras = Params(LinkedHashMap())
        with(extras) {
            put("data_uid", downloadData.dataUid)
            downloadData.title?.also { put("data_title", it) }
            downloadData.mimeType?.also { put("data_mime_type", it) }
            downloadData.thumb?.also { put("data_thumb", it) }
            downloadData.dataGroupUid?.also { put("data_group_uid", it) }
            downloadData.dataGroupTitle?.also { put("data_group_title", it) }
            downloadData.metadata?.also { put("data_metadata", it) }
            downloadData.downloadOriginalUrl?.also { put("data_original_url", it) }
            // This value is downloadFile after the possible replacement by the mapped path above.
            put("data_file_folder_path", downloadData.downloadFile)
            putBoolean("data_is_image", downloadData.isImage)
            putBoolean("data_is_video", downloadData.isVideo)
            putLong("data_created_at", downloadData.createdAt.time)
        }
        this.extras = extras
        downloadData.headers?.forEach { (key, value) -> addHeader(key, value) }
        // id is read from the constructed request, which links downloadUpdate to the id the
        // downloader uses for this request.
        downloadUpdate.downloadId = id
        downloadUpdate.setDownloadFileUri(targetUri)
    }

    // Two DownloadStatusCallback instances are passed; the second also takes the value 3, the same
    // value given to the HLS callback above.
    downloader.enqueue(
        request,
        DownloadStatusCallback(this, downloadUpdate),
        DownloadStatusCallback(this, 3, downloadUpdate)
    )
}
