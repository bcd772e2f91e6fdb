/*
 * Runs a one-argument action chosen by kind, pairing target with the argument p1. Some kinds are
 * predicates, some configure a DialogConfig or a SheetView, and others forward p1 to a page
 * listener, a banner, a fragment or a ResultCallback. Most branches return Unit, kinds 1 and 2
 * return a Boolean, and unmatched kinds return a string.
 */
package app.gallery

import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.callback.ResultCallback
import com.code.app.databinding.DialogListInputBinding
import com.quatera.lib.DefaultBannerAdDisplayView
import com.code.app.sheetview.SheetView
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.more.settings.SettingsActivity
import dialogs.DialogConfig
import options.MediaViewerConfig

/** Invokes the wrapped callback when dispatched. */
class DispatchLambda(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // A page change goes to the viewer's page handler.
            val helper = target as PlaybackHelper
            (helper.target as MediaViewerConfig).onPageChange?.invoke(p1 as Int)
            Unit
        }
        // Kind 1 tests identity against target, while kind 2 tests equality.
        1 -> p1 === target
        2 -> p1 == target
        4 -> {
            val source = target as View
            val sheetView = p1 as SheetView
            sheetView.startContainer?.addView(source)
            // The button is inflated against endContainer without being attached, so its layout
            // params come from that parent; the cast below requires them to be LinearLayout
            // params.
            val closeButton = (sheetView.inflater?.inflate(2131558460, sheetView.endContainer, false)) as ImageButton
            closeButton.setImageResource(2131231083)
            closeButton.setOnClickListener { sheetView.dismiss() }
            sheetView.endContainer?.addView(closeButton)
            val layoutParams = closeButton.layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            closeButton.layoutParams = layoutParams
            sheetView.useMinimumTopPadding = false
            Unit
        }
        5 -> {
            val throwable = target as Exception
            val builder = p1 as DialogConfig
            builder.title = "Error"
            // An exception without a message falls back to the fixed billing text.
            builder.message = throwable.message ?: "Billing service is not ready for this product!"
            Unit
        }
        6 -> {
            val activity = target as SettingsActivity.SettingsFragment
            val dialogBuilder = p1 as DialogConfig
            dialogBuilder.titleRes = 2131952359
            // The message string is formatted with an empty argument.
            dialogBuilder.message = activity.getString(2131952164, "")
            dialogBuilder.positiveButton(2131951689, null)
            Unit
        }
        11 -> {
            val banner = target as DefaultBannerAdDisplayView
            val visible = p1 as Boolean
            banner.setAdVisible(visible)
            Unit
        }
        13 -> {
            val params = target as DialogListInputBinding
            val builder = p1 as DialogConfig
            builder.titleRes = 2131952354
            builder.messageRes = 2131952341
            builder.cancelable = false
            builder.view = params.root as ConstraintLayout
            builder.positiveButton(2131951680, null)
            Unit
        }
        14 -> {
            val fragment = target as RewardProfileFragment
            fragment.reload()
            Unit
        }
        15 -> {
            val param = target as ResultCallback
            val adWatched = p1 as Boolean
            param.onResult(adWatched)
            Unit
        }
        else -> if (p1 === target) "(this Collection)" else p1.toString()
    }
}
