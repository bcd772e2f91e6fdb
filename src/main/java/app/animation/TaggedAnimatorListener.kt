/*
 * Routes animator callbacks to one of several targets, picked by the integer mode given at
 * construction, so one listener class serves many animations. The target must have the type that a
 * mode casts it to, or the callback throws ClassCastException when it fires. Start, end and cancel
 * are dispatched separately, so a mode handled in one callback may fall to the default in another.
 * For start and cancel that default is AnimatorListenerAdapter's no-op. For end it invokes target
 * as a function of the animator.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.ColorStateList
import android.view.View

import androidx.lifecycle.e0_2

import button.TintCallback
import button.TintableButton
import drawable.AnimatedTintDrawable
import fab.FabVisibilityController
import motion.TranslationController
import search.SearchBarAnimator
import ui.ListItemMoreBinding

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.transformation.ExpandableTransformationBehavior

/**
 * target is held untyped and cast only inside each callback. mode picks the branch, and on end any
 * value outside 0 to 11 reaches the function-invocation default.
 */
class TaggedAnimatorListener(
    val target: Any,
    val mode: Int,
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        // Only mode 0 reacts to cancellation. It re-enables both controls just as onAnimationEnd
        // does, so they are usable again however the animation stops.
        when (mode) {
            0 -> {
                (target as PairedControlView).apply {
                    isEnabled = true
                    linkedControl.isEnabled = true
                }
            }
            else -> {
                super.onAnimationCancel(animation)
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (mode) {
            0 -> {
                (target as PairedControlView).apply {
                    // The view and its linked control stay disabled while the animation runs, and
                    // are re-enabled on end or cancel.
                    isEnabled = false
                    linkedControl.isEnabled = false
                }
            }
            2 -> {
                (target as AnimatedTintDrawable).let { 
                    // The loop walks a snapshot of the callback list, with its size read once
                    // before iterating.
                    val arrayList = ArrayList(it.animationCallbacks)
                    var i: Int = 0
                    val size = arrayList.size
                    while (i < size) {
                        // Each callback must be a TintCallback. Its owner's tint list is resolved
                        // for the owner's current state, falling back to the list's default color,
                        // and owners without a tint list are skipped.
                        val owner: TintableButton = (arrayList.get(i) as TintCallback).owner
                        val colorStateList = owner.buttonTintList

                        if (colorStateList != null) {
                            it.setTint(
                                colorStateList.getColorForState(
                                    owner.currentState,
                                    colorStateList.defaultColor,
                                ),
                            )
                        }
                        i++
                    }
                }
            }
            5 -> {
                (target as FabVisibilityController).apply {
                    view.setVisibilityInternal(0, false)

                    // animState and currentAnimator record that this animation is running. The end
                    // branch resets them to 0 and null.
                    animState = 2
                    currentAnimator = animation
                }
            }
            12 -> {
                // Nothing to do when the animation starts.
            }
            else -> {
                super.onAnimationStart(animation)
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                (target as PairedControlView).apply {
                    isEnabled = true
                    linkedControl.isEnabled = true
                }
            }
            1 -> {
                (target as ListItemMoreBinding).end()
                // The listener removes itself, so a later run of the same animator does not call
                // end again.
                animation.removeListener(this)
            }
            2 -> {
                (target as AnimatedTintDrawable).let {
                    val arrayList = ArrayList(it.animationCallbacks)
                    var i: Int = 0
                    val size = arrayList.size
                    while (i < size) {
                        // At the end the drawable is given the owner's whole tint list, rather
                        // than the single state color that was set at start.
                        val colorStateList: ColorStateList? =
                            (arrayList.get(i) as TintCallback).owner.buttonTintList
                        if (colorStateList != null) {
                            it.setTintList(colorStateList)
                        }
                        i++
                    }
                }
            }
            3 -> {
                (target as HideBottomViewOnScrollBehavior).h = null
            }
            4 -> {
                (target as BottomSheetBehavior<*>).let { behavior ->
                    behavior.J(5)

                    // If U is set, whatever its get() yields, when not null, is asked for a new
                    // layout.
                    if (behavior.U != null) {
                        behavior.U!!.get()?.requestLayout()
                    }
                }
            }
            5 -> {
                (target as FabVisibilityController).let { navigationBarMenuView ->
                    navigationBarMenuView.animState = 0

                    navigationBarMenuView.currentAnimator = null
                }
            }
            6 -> {
                (target as e0_2).let { badgeDrawable ->
                    if (badgeDrawable.E === animation) {
                        badgeDrawable.E = null
                    }
                }
            }
            7 -> {
                (target as TranslationController).let { controller ->
                    controller.view.translationY = 0f
                    controller.setProgress(0f)
                }
            }
            8 -> {
                (target as SideSheetBehavior<*>).let { behavior: SideSheetBehavior<*> ->
                    behavior.x(5)

                    // If p is set, whatever its get() yields, when not null, is asked for a new
                    // layout.
                    if (behavior.p != null) {
                        behavior.p!!.get()?.requestLayout()
                    }
                }
            }
            9 -> {
                (target as SearchBarAnimator).let { searchBarAnimationHelper ->
                    searchBarAnimationHelper.prepareAnimation()

                    val logoAnimatorSet = searchBarAnimationHelper.animator
                    logoAnimatorSet.start()
                }
            }
            10 -> {
                (target as ExpandableTransformationBehavior).b = null
            }
            11 -> {
                (target as View).visibility = View.GONE
            }
            else -> {
                // This is the default for end, including mode 12. target must be a one-argument
                // function, and it receives the finished animation.
                @Suppress("UNCHECKED_CAST")
                (target as (Animator) -> Unit).invoke(animation)
            }
        }
    }
}
