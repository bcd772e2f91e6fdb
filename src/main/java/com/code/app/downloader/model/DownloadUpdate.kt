package com.code.app.downloader.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap

import java.io.File
import java.util.Date
import java.util.HashMap

/**
 * Model class for Download details
 */
open class DownloadUpdate : Parcelable {

    // Additional metadata about the download
    var metadata: String? = null

    // Folder to download file
    @Transient
    var downloadFolder: String? = null

    // Mime Type of file
    var downloadMimeType: String? = null
        set(value) {
            // The flags below are only ever set to true here, never cleared. Changing the mime
            // type does not undo earlier flags. The match is case-sensitive.
            field = value
            if (value != null) {
                if (value.contains("video/")) isVideo = true
                if (value.contains("image/")) isImage = true
                if (value.contains("audio")) isAudio = true
            }
        }

    // Unique Identifier for Download
    var downloadUid: String = ""

    // Title of Download
    var downloadTitle: String? = null

    // Thumb of Download
    var downloadThumb: String? = null

    // Group unique identifier for Download
    var downloadGroupUid: String? = null

    // Group Title for Download
    var downloadGroupTitle: String? = null

    // Flag for checking if download file already exist or not
    @Transient
    var downloadFileExist: Boolean = false

    // Download URL of the file to be downloaded
    var downloadUrl: String = ""
        set(value) {
            field = value
            // Any URL containing "m3u8" marks the download as live video, and setting a different
            // URL later does not clear the flag.
            if (value.isNotEmpty() && value.contains("m3u8")) {
                isLiveVideo = true
            }
        }

    // Original download URL of the file to be downloaded
    var downloadOriginalUrl: String? = null

    // Name of file to be downloaded with absolute path
    var downloadFile: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                val file = File(value)
                // isDirectory checks the file system, so a path that does not exist yet is treated
                // as a file. For example, "/sdcard/Download/a.mp4" gives the folder
                // "/sdcard/Download".
                downloadFolder = if (file.isDirectory) value else file.parent

                // Unlike the mime-type setter, this check ignores case. An unknown extension
                // yields null and leaves every flag unchanged.
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)?.let { mime ->
                    if (mime.contains("video", true)) isVideo = true
                    if (mime.contains("image", true)) isImage = true
                    if (mime.contains("audio", true)) isAudio = true
                }
            }
        }

    // Download ID which is unique for app context
    var downloadId: Int = 0

    // Download progress in float
    @Transient
    var downloadProgress: Float = 0f

    // ETA of download
    @Transient
    var etaInMilliSeconds: Long = 0

    // Download speed of download
    @Transient
    var downloadedBytesPerSecond: Long = 0

    // Download Size which is completed
    var downloadedBytes: Long = 0

    // Total Size of download
    var totalSize: Long = 0

    // Status of download
    var status: DownloadStatus = DownloadStatus.UNKNOWN

    // Data Created Date
    var createdAt: Date = Date()

    // Is Video or not
    var isVideo: Boolean = false

    // Is Image or not
    var isImage: Boolean = false

    // Is Video is live video
    @Transient
    private var isLiveVideo: Boolean = false

    // Error received
    @Transient
    var error: Throwable? = null

    // Is Region Download
    var regionDownloadable: Boolean = false

    // Region Length of parts
    var regionLength: Long = 0

    // Region Start
    var regionStart: Long = -1

    // Region End
    var regionEnd: Long = -1

    // Region Byte to be downloaded per second
    var bandwidth: Long = -1

    // Media URL for data item
    var mediaUrl: String? = null

    // Headers needs to be added for download
    @Transient
    var headers: Map<String, String>? = null

    // URI for downloaded file
    var downloadFileUri: Uri? = null

    // Is download file Audio or not
    var isAudio: Boolean = false

    /**
     * Returns thumb or fallback value
     * @return Download Thumb which are thumbnail url, content uri or download file path
     */
    fun getThumbOrFallback(): String? {
        // A null or empty thumb falls back to the content URI, then to the file path, which may
        // itself be empty.
        val thumb = downloadThumb
        if (thumb.isNullOrEmpty()) {
            return downloadFileUri?.toString() ?: downloadFile
        }
        return thumb
    }

    /**
     * Returns whether the download is an image that is not a GIF
     * @return True if image and not GIF
     */
    fun isStillImage(): Boolean {
        return isImage && !isGif()
    }

    /**
     * Returns whether the download is a GIF
     * @return True if GIF mime type or GIF file extension
     */
    fun isGif(): Boolean {
        // The extension check is case-sensitive, so ".GIF" only counts if the mime type says
        // image/gif.
        return downloadMimeType == "image/gif"
                || downloadFile.endsWith(".gif")
    }

    /**
     * Returns whether the download is flagged as both image and video and is not a GIF
     * @return True if image and video but not GIF
     */
    fun isImageVideo(): Boolean {
        return isImage && isVideo && !isGif()
    }

    // Empty Constructor for Model class
    constructor()

    // Constructor to restore the model from a Parcel
    constructor(parcel: Parcel) {
        // The order matters because these assignments go through the property setters. downloadUrl
        // recomputes isLiveVideo, downloadFile recomputes downloadFolder, and both mime type and
        // file may set the media flags. isImage, isVideo and isAudio are read later and overwrite
        // whatever the setters derived.
        downloadUid = parcel.readString() ?: ""
        downloadUrl = parcel.readString() ?: ""
        downloadOriginalUrl = parcel.readString() ?: ""
        downloadTitle = parcel.readString()
        downloadMimeType = parcel.readString()
        downloadThumb = parcel.readString()
        downloadGroupUid = parcel.readString()
        downloadGroupTitle = parcel.readString()
        downloadFile = parcel.readString() ?: ""
        downloadFileExist = parcel.readInt() == 1
        downloadId = parcel.readInt()
        downloadProgress = parcel.readFloat()
        etaInMilliSeconds = parcel.readLong()
        downloadedBytesPerSecond = parcel.readLong()
        downloadedBytes = parcel.readLong()
        totalSize = parcel.readLong()

        // These numbers must match each DownloadStatus constant's ordinal, because writeToParcel
        // writes status.ordinal. An unrecognised value becomes UNKNOWN.
        status = when (parcel.readInt()) {
            0 -> DownloadStatus.ADDED
            1 -> DownloadStatus.QUEUED
            2 -> DownloadStatus.STARTED
            3 -> DownloadStatus.CONNECTING
            4 -> DownloadStatus.DOWNLOADING
            5 -> DownloadStatus.COMPLETED
            6 -> DownloadStatus.PAUSED
            7 -> DownloadStatus.CANCELLING
            8 -> DownloadStatus.CANCELLED
            9 -> DownloadStatus.DELETED
            10 -> DownloadStatus.REMOVED
            11 -> DownloadStatus.ERROR
            12 -> DownloadStatus.PROCESSING
            else -> DownloadStatus.UNKNOWN
        }
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        isImage = parcel.readInt() == 1
        isVideo = parcel.readInt() == 1
        // If the value read is null or not a Throwable, the cast yields null.
        error = parcel.readSerializable() as? Throwable
        regionDownloadable = parcel.readInt() == 1
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()
        bandwidth = parcel.readLong()
        mediaUrl = parcel.readString()
        headers = parcel.readHashMap(HashMap::class.java.classLoader) as? Map<String, String>
        downloadFileUri = parcel.readParcelable(Uri::class.java.classLoader)
        isAudio = parcel.readInt() == 1
        // An audio flag that was stored as false is re-derived from the mime type with a
        // case-sensitive match.
        if (!isAudio) {
            isAudio = downloadMimeType?.contains(
                "audio",
                false
            ) == true
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(downloadUid)
        dest.writeString(downloadUrl)
        dest.writeString(downloadOriginalUrl)
        dest.writeString(downloadTitle)
        dest.writeString(downloadMimeType)
        dest.writeString(downloadThumb)
        dest.writeString(downloadGroupUid)
        dest.writeString(downloadGroupTitle)
        dest.writeString(downloadFile)
        dest.writeInt(if (downloadFileExist) 1 else 0)
        dest.writeInt(downloadId)
        dest.writeFloat(downloadProgress)
        dest.writeLong(etaInMilliSeconds)
        dest.writeLong(downloadedBytesPerSecond)
        dest.writeLong(downloadedBytes)
        dest.writeLong(totalSize)
        // The read side maps this ordinal back through a fixed table, so reordering the enum
        // constants changes how stored values are decoded.
        dest.writeInt(status.ordinal)
        dest.writeLong(createdAt.time)
        dest.writeString(metadata)
        dest.writeInt(if (isImage) 1 else 0)
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeSerializable(error)
        dest.writeInt(if (regionDownloadable) 1 else 0)
        dest.writeLong(regionLength)
        dest.writeLong(regionStart)
        dest.writeLong(regionEnd)
        dest.writeLong(bandwidth)
        dest.writeString(mediaUrl)
        dest.writeMap(headers)
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A null URI is written as null and
        // read back as null.
        dest.writeParcelable(downloadFileUri, 1)
        dest.writeInt(if (isAudio) 1 else 0)
    }

    /**
     * Returns hashCode for identification of download
     * @return Download hashcode
     */
    override fun hashCode(): Int {
        // Only downloadUid feeds the hash, matching equals.
        return downloadUid.hashCode()
    }

    /**
     * Compare two [DownloadUpdate] object with downloadUid
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is DownloadUpdate) {
            // Equality depends on downloadUid alone, so two updates with different URLs but the
            // same uid are equal.
            return downloadUid == other.downloadUid
        }
        // For other types this is reference identity, which already failed above, so the result is
        // false.
        return super.equals(other)
    }

    /**
     * Returns JSON Object of DownloadUpdate for string print
     * @return JSON Object of DownloadUpdate for string print
     */
    override fun toString(): String {
        // Values are appended as they stand without escaping. A null URI prints as null.
        return StringBuffer("{\"url\":\"").apply {
            append(downloadUrl)
            append("\",\"file\":\"")
            append(downloadFile)
            append("\",\"uri\":\"")
            append(downloadFileUri)
            append("\"}")
        }.toString()
    }

    companion object CREATOR : Parcelable.Creator<DownloadUpdate> {
        /**
         * This always builds a plain DownloadUpdate, even when a subclass instance was written.
         */
        override fun createFromParcel(parcel: Parcel): DownloadUpdate {
            return DownloadUpdate(parcel)
        }

        override fun newArray(size: Int): Array<DownloadUpdate?> {
            return arrayOfNulls(size)
        }
    }
}
