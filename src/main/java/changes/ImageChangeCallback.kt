package changes

import callbacks.CallbackHolder
import com.code.app.media.MediaItem

/** A page change of the image viewer: the overlay shows that file's name. Kind 6 is the only kind. */
class ImageChangeCallback(
    val items: List<MediaItem>,
    val overlay: CallbackHolder,
    val owner: Any?,
    val kind: Int
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        items.getOrNull(position)?.let { overlay.title?.text = it.name }
    }
}
