/*
 * Turns a uri and a path into a MediaItem through MediaItem.parse.
 */
package detect

import android.net.Uri
import com.code.app.media.MediaItem

object MediaDetector {
    @JvmStatic
    fun detect(uri: Uri?, path: String): MediaItem = MediaItem.parse(uri, path)
}
