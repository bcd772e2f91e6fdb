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
     * styleOrAnimation is the dialog's style when it names a style (the update dialog), else the
     * raw Lottie animation, which showProgress shows. The button runs onClick and closes the dialog.
     */
    @JvmStatic
    fun showAlert(
        context: Context,
        styleOrAnimation: Int,
        message: String,
        showProgress: Boolean,
        buttonText: String?,
        cancelable: Boolean,
        onClick: () -> Unit
    ): AlertDialog {
        val isStyle = context.resources.getResourceTypeName(styleOrAnimation) == "style"
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        if (!isStyle) {
            val animation = LottieAnimationView(context)
            animation.setAnimation(styleOrAnimation)
            animation.repeatCount = -1
            animation.visibility = if (showProgress) View.VISIBLE else View.GONE
            if (showProgress) animation.playAnimation()
            content.addView(animation, LinearLayout.LayoutParams(200, 200))
        }
        val text = TextView(context)
        text.text = message
        text.gravity = Gravity.CENTER
        content.addView(text)
        val builder = (if (isStyle) AlertDialog.Builder(context, styleOrAnimation) else AlertDialog.Builder(context))
            .setView(content).setCancelable(cancelable)
        if (buttonText != null) {
            builder.setNegativeButton(buttonText) { _, _ -> onClick() }
        }
        val dialog = builder.show()
        currentDialog = dialog
        return dialog
    }
}
