package app.playback

import android.animation.ValueAnimator

/**
 * Volume animation of PlaybackManager (kind 0): each frame sets the player's volume.
 */
class AnimatorUpdateDispatcher(val target: Any, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val player = target as app.playback.PlaybackManager
                // The animator must produce Float values, or this cast throws.
                player.setVolume(animation.animatedValue as Float)
            }

            // The other kinds of the merged listener are library code, in
            // AnimatorUpdateDispatcherLib (kept out of the build).
            else -> {}
        }
    }
}
