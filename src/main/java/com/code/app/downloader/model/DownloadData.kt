package com.code.app.downloader.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.HashMap

/**
 * Model class for download data
 */
class DownloadData() : Parcelable {

    // Unique identifier for data
    var dataUid: String = ""

    // Title for data
    var title: String? = null

    // Mime type for data
    var mimeType: String? = null

    // Thumb for data
    var thumb: String? = null

    // Data Group UID
    var dataGroupUid: String? = null

    // Data Group title
    var dataGroupTitle: String? = null

    // Name of file to be downloaded with absolute path
    var downloadFile: String = ""

    // URL for download
    var downloadUrl: String = ""

    // Original download URL
    var downloadOriginalUrl: String? = null

    // Data Created Date
    var createdAt: Date = Date()

    // Additional metadata about the download
    var metadata: String? = null

    // Headers needs to be added for download
    var headers: Map<String, String>? = null

    // Is Video or not
    var isVideo: Boolean = false

    // Is Image or not
    var isImage: Boolean = false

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

    // Sizes known when the download starts
    var totalSize: Long = 0
    var downloadedSize: Long = 0

    // Secondary constructor to create DownloadData from a Parcel
    constructor(parcel: Parcel) : this() {
        // Fields are read in exactly the order writeToParcel writes them; adding, removing or
        // reordering a field must be done in both places.
        dataUid = parcel.readString() ?: ""
        title = parcel.readString()
        mimeType = parcel.readString()
        thumb = parcel.readString()
        dataGroupUid = parcel.readString()
        dataGroupTitle = parcel.readString()
        downloadUrl = parcel.readString() ?: ""
        // A null original URL is written as null but restored as an empty string, so it is never
        // null after a Parcel round trip.
        downloadOriginalUrl = parcel.readString() ?: ""
        downloadFile = parcel.readString() ?: ""
        // The date travels as epoch milliseconds.
        createdAt = Date(parcel.readLong())
        metadata = parcel.readString()
        // Parcel.writeMap on a null map writes a marker that makes readHashMap return null, so
        // null headers round-trip as null.
        headers = parcel.readHashMap(HashMap::class.java.classLoader) as Map<String, String>?
        isVideo = parcel.readInt() == 1
        isImage = parcel.readInt() == 1
        regionDownloadable = parcel.readInt() == 1
        regionLength = parcel.readLong()
        regionStart = parcel.readLong()
        regionEnd = parcel.readLong()
        bandwidth = parcel.readLong()
        mediaUrl = parcel.readString()
    }

    // Describe the contents of the Parcel
    override fun describeContents(): Int {
        return 0
    }

    // Write the object's data to the Parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dataUid)
        parcel.writeString(title)
        parcel.writeString(mimeType)
        parcel.writeString(thumb)
        parcel.writeString(dataGroupUid)
        parcel.writeString(dataGroupTitle)
        parcel.writeString(downloadUrl)
        parcel.writeString(downloadOriginalUrl)
        parcel.writeString(downloadFile)
        parcel.writeLong(createdAt.time)
        parcel.writeString(metadata)
        parcel.writeMap(headers)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeInt(if (isImage) 1 else 0)
        parcel.writeInt(if (regionDownloadable) 1 else 0)
        parcel.writeLong(regionLength)
        parcel.writeLong(regionStart)
        parcel.writeLong(regionEnd)
        parcel.writeLong(bandwidth)
        parcel.writeString(mediaUrl)
    }

    /**
     * The companion is named CREATOR so Android finds it as the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<DownloadData> {
        const val FIELD_UID = "data_uid"
        const val FIELD_TITLE = "data_title"
        const val FIELD_MIME_TYPE = "data_mime_type"
        const val FIELD_THUMB = "data_thumb"
        const val FIELD_GROUP_UID = "data_group_uid"
        const val FIELD_GROUP_TITLE = "data_group_title"
        const val FIELD_FILE_PATH = "data_file_folder_path"
        const val FIELD_ORIGINAL_URL = "data_original_url"
        const val FIELD_CREATED_AT = "data_created_at"
        const val FIELD_METADATA = "data_metadata"
        const val FIELD_IS_VIDEO = "data_is_video"
        const val FIELD_IS_IMAGE = "data_is_image"

        /**
         * Create a new [DownloadData] object based on provided [downloadUrl]
         * @param download Base object
         * @param downloadUrl Download URL to fetch
         * @return New object with the given values
         */
        fun fromDownloadUpdate(
            download: DownloadUpdate,
            downloadUrl: String,
        ): DownloadData {
            // createdAt is not copied, so the new object is stamped with the time of this call.
            // The headers map is shared with the source object, not copied.
            return DownloadData().apply {
                dataUid = download.downloadUid
                title = download.downloadTitle
                mimeType = download.downloadMimeType
                thumb = download.downloadThumb
                dataGroupUid = download.downloadGroupUid
                dataGroupTitle = download.downloadGroupTitle
                downloadFile = download.downloadFile
                // this. is required because the parameter shadows the property of the same name.
                this.downloadUrl = downloadUrl
                downloadOriginalUrl = download.downloadOriginalUrl
                metadata = download.metadata
                headers = download.headers
                isVideo = download.isVideo
                isImage = download.isImage
                regionDownloadable = download.regionDownloadable
                regionLength = download.regionLength
                regionStart = download.regionStart
                regionEnd = download.regionEnd
                bandwidth = download.bandwidth
                mediaUrl = download.mediaUrl
            }
        }

        // Create a DownloadData object from a Parcel
        override fun createFromParcel(parcel: Parcel): DownloadData {
            return DownloadData(parcel)
        }

        // Create an array of DownloadData objects of a given size
        override fun newArray(size: Int): Array<DownloadData?> {
            // Array slots stay null until the framework fills them.
            return arrayOfNulls(size)
        }
    }

}
