package app.playback

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.media.MediaItemData
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Artwork of a playlist item for the player views: shown while that item is the current one, and
 * handed to the media session.
 */
class ListItemMoreBinding(
    private val index: Int,
    private val manager: PlaybackManager,
    private val view: PlayerViewController?,
    private val item: MediaItemData
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (manager.getCurrentWindowIndex() != index) return
        val targets = if (view != null) listOf(view) else manager.playerViewSwitchers.toList()
        for (target in targets) {
            target.playerView?.defaultArtwork = BitmapDrawable(manager.context.resources, resource)
        }
        PlaybackManager.updateMediaMetadata(manager, item, resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
