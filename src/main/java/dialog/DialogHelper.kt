package dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView

/**
 * The app's progress dialog (= ui.DialogHelper.showAnimatedDialog, ProgressDialogs,
 * dialogs.LoadingDialog): a message under a looping animation, with an optional button. Only the
 * latest dialog is kept in currentDialog.
 */
object DialogHelper {
    @JvmField
    var currentDialog: Dialog? = null

    /**
     * animationRes is the raw Lottie animation; showProgress shows it. The button runs onClick and
     * closes the dialog.
     */
    @JvmStatic
    fun showAlert(
        context: Context,
        animationRes: Int,
        message: String,
        showProgress: Boolean,
        buttonText: String?,
        cancelable: Boolean,
        onClick: () -> Unit
    ): AlertDialog {
        val animation = LottieAnimationView(context)
        animation.setAnimation(animationRes)
        animation.repeatCount = -1
        animation.visibility = if (showProgress) View.VISIBLE else View.GONE
        if (showProgress) animation.playAnimation()
        val text = TextView(context)
        text.text = message
        text.gravity = Gravity.CENTER
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.addView(animation, LinearLayout.LayoutParams(200, 200))
        content.addView(text)
        val builder = AlertDialog.Builder(context).setView(content).setCancelable(cancelable)
        if (buttonText != null) {
            builder.setNegativeButton(buttonText) { _, _ -> onClick() }
        }
        val dialog = builder.show()
        currentDialog = dialog
        return dialog
    }
}
