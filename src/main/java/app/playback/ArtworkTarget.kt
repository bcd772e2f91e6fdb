/*
 * Receives the result of an image load sized from the two IntRef values, and hands a bitmap to
 * PlaybackManager.updateMediaMetadata for the given media item, falling back to the player's
 * placeholder resource when the load fails.
 */
package app.playback

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.imagetarget.SizedTarget
import app.imagetransition.ImageTransition
import app.media.MediaItemData
import kotlin.jvm.internal.Ref

class ArtworkTarget(
    width: Ref.IntRef,
    height: Ref.IntRef,
    val player: PlaybackManager,
    val artwork: MediaItemData
) : SizedTarget<Any>(width.element, height.element) {
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    /**
     * Assumes the loaded resource is a Bitmap; any other type throws ClassCastException here.
     */
    override fun onResourceReady(resource: Any, transition: ImageTransition<in Any>?) {
        PlaybackManager.updateMediaMetadata(
            player,
            artwork,
            resource as Bitmap
        )
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        val value =
            player.loadBitmapResource(player.placeholderResId)
        PlaybackManager.updateMediaMetadata(
            player,
            artwork,
            value
        )
    }
}
