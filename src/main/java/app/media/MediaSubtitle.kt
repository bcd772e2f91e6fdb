package app.media

import android.net.Uri

/** A subtitle track of a media item: where it is, its format and its language. */
data class MediaSubtitle(val uri: Uri, val mimeType: String, val language: String? = null)
