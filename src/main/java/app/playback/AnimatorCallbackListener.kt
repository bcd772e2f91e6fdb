package app.playback

import callback.Thunk

/**
 * AnimatorCallbackListener
 *
 * Khi animation kết thúc hoặc bị hủy: bỏ tham chiếu volumeAnimator của owner
 * rồi gọi callback tương ứng.
 */
class AnimatorCallbackListener(
    private val owner: PlaybackManager,
    private val onEnd: Thunk?,
    private val onCancel: Thunk?
) : android.animation.Animator.AnimatorListener {

    override fun onAnimationEnd(animation: android.animation.Animator) {
        // Cleared before the callback runs, so a callback that assigns a new volumeAnimator keeps
        // it.
        owner.volumeAnimator = null
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: android.animation.Animator) {
        owner.volumeAnimator = null
        onCancel?.invoke()
    }

    override fun onAnimationRepeat(animation: android.animation.Animator) {}
    override fun onAnimationStart(animation: android.animation.Animator) {}
}
