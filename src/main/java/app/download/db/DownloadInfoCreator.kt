/*
 * Rebuilds a DownloadInfo from a Parcel by reading every field in one fixed sequence and copying
 * the values into a fresh instance through its setters. Enum-like fields travel as ints and are
 * turned back by DownloadConverters, maps travel as Serializable objects, and booleans travel as
 * ints.
 */
package app.download.db

import android.os.Parcel
import android.os.Parcelable
import extras.MapWrapper
import model.DownloadConverters

class DownloadInfoCreator : Parcelable.Creator<DownloadInfo?> {
    override fun createFromParcel(source: Parcel): DownloadInfo {
        // The read order is the parcel layout. Each read consumes the next slot, so swapping or
        // skipping one read shifts every later field into the wrong property.
        val id = source.readInt()
        // A null string for namespace, url or file becomes empty, while tag below stays nullable.
        val namespace = source.readString() ?: ""
        val url = source.readString() ?: ""
        val file = source.readString() ?: ""
        val group = source.readInt()
        val priority = DownloadConverters.priorityOf(source.readInt())
        // The unchecked cast expects a non-null map, and a null serializable makes the Kotlin cast
        // throw.
        val headers: Map<String, String> = source.readSerializable() as Map<String, String>
        val downloaded = source.readLong()
        val total = source.readLong()
        val status = DownloadConverters.statusOf(source.readInt())
        val error = DownloadConverters.errorOf(source.readInt())
        val networkType = DownloadConverters.networkTypeOf(source.readInt())
        val created = source.readLong()
        val tag = source.readString()
        val enqueueAction = DownloadConverters.enqueueActionOf(source.readInt())
        val identifier = source.readLong()
        // Only 1 means true; 0 or any other int gives false.
        val downloadOnEnqueue = source.readInt() == 1
        val lastModified = source.readLong()
        val networkSpeed = source.readLong()
        val extra: Map<String, String> = source.readSerializable() as Map<String, String>
        val autoMaxAttempts = source.readInt()
        val autoAttempts = source.readInt()
        return DownloadInfo().apply {
            setId(id)
            setNamespace(namespace)
            setUrl(url)
            setFile(file)
            setGroup(group)
            setPriority(priority)
            setHeaders(headers)
            setDownloaded(downloaded)
            setTotal(total)
            setStatus(status)
            setError(error)
            setNetworkType(networkType)
            setCreated(created)
            setTag(tag)
            setEnqueueAction(enqueueAction)
            setIdentifier(identifier)
            setDownloadOnEnqueue(downloadOnEnqueue)
            setLastModified(lastModified)
            setNetworkSpeed(networkSpeed)
            setExtras(MapWrapper(extra))
            setAutoRetryMaxAttempts(autoMaxAttempts)
            setAutoRetryAttempts(autoAttempts)
        }
    }

    /**
     * The Creator is typed over DownloadInfo?, so the requested array starts with size null slots.
     */
    override fun newArray(size: Int): Array<DownloadInfo?> {
        return arrayOfNulls(size)
    }
}
