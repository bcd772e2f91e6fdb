/*
 * Opens the media viewer when its dialog appears: it resets the MediaViewerController, seeds the
 * transition image from the start image and the tapped view's bitmap, builds a ViewTransition
 * between them and installs a swipe GestureDetector on the root container. With animation enabled
 * and the external image visible, it fades in the background and overlay and posts a
 * TransitionRunnable. Otherwise it either calls the completion callback directly or hides the
 * transition container and shows the pager.
 */
package app.gallery

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.gesture.GestureDetector
import app.util.UiUtils
import app.runner.MediaViewerController
import app.viewer.TransitionRunnable
import app.viewer.ViewTransition
import app.viewer.ViewerCallback
import app.viewerconfig.ViewerOptions

/** A dialog's [DialogInterface.OnShowListener] that opens the media viewer, animated if enabled. */
class DialogShowListener(val playback: PlaybackHelper) :
    DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        val holder = playback.holder as MediaViewerController
        val target = playback.target as ViewerOptions
        val view = target.transitionView as ImageView?
        val animate = playback.enabled
        val imageView = holder.transitionImageView
        val root = holder.transitionContainer

        holder.reset()
        holder.externalImageView = view

        // startPosition must be a valid index into images, and the load is skipped when no image
        // loader is set.
        holder.imageLoader?.load(imageView, holder.images[holder.startPosition])

        if (view != null) {
            val drawable = view.drawable
            // Only bitmap drawables are copied, which gives the transition image the tapped view's
            // current picture.
            if (drawable != null && drawable is BitmapDrawable) {
                imageView.setImageBitmap(drawable.bitmap)
            }
        }

        holder.transitionHelper = ViewTransition(view, holder.transitionImageView, root)

        val swipeDetector = GestureDetector(
            holder.dismissContainer,
            ViewerCallback(holder, 2),
            holder::handleSwipeViewMove,
            ViewerCallback(holder, 3),
        )
        holder.swipeDetector = swipeDetector
        holder.rootContainer.setOnTouchListener(swipeDetector)

        if (animate) {
            val transition = holder.transitionHelper
            if (transition != null) {
                val containerPadding = holder.containerPadding
                val viewListener = ViewerCallback(holder, 1)
                if (UiUtils.isImageVisible(transition.externalImage as ImageView?)) {
                    UiUtils.animateAlpha(holder.backgroundView, 0f, 1f, 200L)
                    holder.overlayView?.let { UiUtils.animateAlpha(it, 0f, 1f, 200L) }
                    transition.isAnimating = true
                    transition.prepare()

                    val containerView = transition.containerView()
                    // Posting defers the transition to a later main-thread turn instead of running
                    // it inside onShow.
                    containerView.post(TransitionRunnable(containerView, transition, containerPadding, viewListener, 0))
                } else {
                    // When the external image is not visible there is nothing to animate from, so
                    // the completion callback runs at once.
                    viewListener.invoke()
                }
            } else {
                root.visibility = View.GONE
                holder.imagesPager.visibility = View.VISIBLE
            }
        } else {
            root.visibility = View.GONE
            holder.imagesPager.visibility = View.VISIBLE
        }
    }
}
