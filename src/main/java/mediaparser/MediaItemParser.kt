package mediaparser

import android.net.Uri
import com.code.app.media.MediaItem

/** Builds the media model of a downloaded file (= MediaItem.parse). */
object MediaItemParser {
    @JvmStatic
    fun parse(uri: Uri?, path: String): MediaItem = MediaItem.parse(uri, path)
}
