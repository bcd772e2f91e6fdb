/*
 * Extension accessors that read or write the model fields directly, with no checks or conversions.
 */
package com.code.app.downloader.model

import android.net.Uri

// The setter and getter forms the manager's Kotlin code calls on the two models.
fun DownloadUpdate.setStatus(value: DownloadStatus) { status = value }
/**
 * setStatus and setDownloadStatus write the same status field, so a call through either name gives
 * the same result.
 */
fun DownloadUpdate.setDownloadStatus(value: DownloadStatus) { status = value }
fun DownloadUpdate.getStatus(): DownloadStatus = status
fun DownloadUpdate.setDownloadTitle(value: String?) { downloadTitle = value }
fun DownloadUpdate.setDownloadFile(value: String) { downloadFile = value }
fun DownloadUpdate.setDownloadMimeType(value: String?) { downloadMimeType = value }
fun DownloadUpdate.getDownloadMimeType(): String? = downloadMimeType
fun DownloadUpdate.setDownloadFileUri(value: Uri?) { downloadFileUri = value }
fun DownloadUpdate.getDownloadFileUri(): Uri? = downloadFileUri
fun DownloadUpdate.setError(value: Throwable?) { error = value }
/**
 * Reads the stored flag only. It does not look at the disk.
 */
fun DownloadUpdate.isDownloadFileExist(): Boolean = downloadFileExist
fun DownloadUpdate.setDownloadFileExist(value: Boolean) { downloadFileExist = value }
/**
 * Read-only alias of downloadedBytes. No setter exists here.
 */
val DownloadUpdate.downloadedSize: Long get() = downloadedBytes
/** The per-group subfolder name. */
val DownloadUpdate.upTitle: String? get() = downloadGroupTitle

/**
 * The DownloadData setters below copy the value into the field as given. Null titles and MIME
 * types are kept as null.
 */
fun DownloadData.setTitle(value: String?) { title = value }
fun DownloadData.setDownloadFile(value: String) { downloadFile = value }
fun DownloadData.setMimeType(value: String?) { mimeType = value }
fun DownloadData.setTotalSize(value: Long) { totalSize = value }
fun DownloadData.setDownloadedSize(value: Long) { downloadedSize = value }
