/*
 * Drives one kind of animated target per instance. On each frame, kind decides how target is cast
 * and what on it gets updated, so kind and target must match or the cast throws.
 */
package app.playback

import android.animation.ValueAnimator
import android.view.View
import app.anim.AsyncUpdateMode
import app.anim.CompositionDrawable
import app.endicon.FadeIconDelegate
import app.swipe.SwipeController
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.onesignal.inAppMessages.internal.display.impl.j

/**
 * Library internals R8 merged into AnimatorUpdateDispatcher (kept out of the build): 1 OneSignal
 * in-app message, 2 Lottie drawable progress, 3 Material end-icon fade, 4 image-viewer
 * swipe-to-dismiss, else ExoPlayer DefaultTimeBar scrubber.
 */
class AnimatorUpdateDispatcherLib(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            1 -> {
                val view = target as View
                j.a(view, animation)
            }

            2 -> {
                val drawable = target as CompositionDrawable
                // A null mode counts as AUTOMATIC. Only ENABLED just invalidates; any other mode
                // pushes the animator's value into the composition layer at once.
                val dither = drawable.asyncUpdates ?: AsyncUpdateMode.AUTOMATIC
                if (dither == AsyncUpdateMode.ENABLED) {
                    drawable.invalidateSelf()
                } else {
                    drawable.compositionLayer?.setProgress(drawable.animator.absoluteValue())
                }
            }

            3 -> {
                val holder = target as FadeIconDelegate
                // The animated value must be a Float, and it is used directly as the icon's alpha.
                val alpha = animation.animatedValue as Float
                holder.iconView.setAlpha(alpha)
            }

            4 -> {
                val dialog = target as SwipeController
                // Each frame reports the view's current translationY together with the controller
                // state.
                dialog.onTranslate.invoke(dialog.view.translationY, dialog.state)
            }

            else -> {
                val timeBar = target as DefaultTimeBar
                // The Float is stored on the bar, and only the area passed to invalidate is
                // redrawn.
                timeBar.k0 = animation.animatedValue as Float
                timeBar.invalidate(timeBar.c)
            }
        }
    }
}
