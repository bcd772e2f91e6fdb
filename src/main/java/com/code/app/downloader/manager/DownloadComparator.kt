/*
 * Orders download updates by title, creation time or total size. Kinds 0 to 2 sort ascending,
 * kinds 3 to 5 sort descending by swapping the arguments, and any other value falls through to
 * size descending.
 */
package com.code.app.downloader.manager

import com.code.app.downloader.model.DownloadUpdate
import java.util.Comparator
import java.util.Locale

class DownloadComparator(private val sortKind: Int) : Comparator<DownloadUpdate> {
    override fun compare(a: DownloadUpdate, b: DownloadUpdate): Int {
        return when (sortKind) {
            // compareValues puts null before non-null, and lowercasing with Locale.US makes titles
            // compare without regard to case.
            0 -> compareValues(a.downloadTitle?.lowercase(Locale.US), b.downloadTitle?.lowercase(Locale.US))
            1 -> compareValues(a.createdAt, b.createdAt)
            2 -> compareValues(a.totalSize, b.totalSize)
            3 -> compareValues(b.downloadTitle?.lowercase(Locale.US), a.downloadTitle?.lowercase(Locale.US))
            4 -> compareValues(b.createdAt, a.createdAt)
            else -> compareValues(b.totalSize, a.totalSize)
        }
    }
}
