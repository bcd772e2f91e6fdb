/*
 * Builds an AlertDialog at show time from a DialogBuilder's settings. A vertical layout gets the
 * header, then the title, the message and the caller's body view, in that order. Each button whose
 * text is set calls its action with this ContentDialog. The shown dialog is kept so that dismiss
 * can close it, and dismiss does nothing before show.
 */
package dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import header.HeaderStyle

/**
 * A dialog with a coloured header (icon or title), a message, an optional body view and up to
 * three buttons; each button runs its action, then the dialog closes.
 */
class ContentDialog(private val builder: DialogBuilder) {
    /**
     * Null until show runs; each call to show replaces it with the new dialog.
     */
    var dialog: AlertDialog? = null
        private set

    fun show(): AlertDialog {
        val context = builder.activity
        val density = context.resources.displayMetrics.density
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL

        val header = FrameLayout(context)
        // A 72dp floor converted with the screen density; at density 2.0 this is 144 px.
        header.minimumHeight = (72 * density).toInt()
        // A header drawable wins over headerColor.
        if (builder.headerBackground != null) header.background = builder.headerBackground else header.setBackgroundColor(builder.headerColor)
        // The icon is added only with HEADER_WITH_ICON and a non-null icon; otherwise the header
        // is a plain band.
        if (builder.style == HeaderStyle.HEADER_WITH_ICON && builder.icon != null) {
            val icon = ImageView(context)
            icon.setImageDrawable(builder.icon)
            val size = (64 * density).toInt()
            header.addView(icon, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        }
        content.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val pad = (16 * density).toInt()
        builder.title?.let {
            val title = TextView(context)
            title.text = it
            title.textSize = 20f
            title.setPadding(pad, pad, pad, 0)
            content.addView(title)
        }
        builder.message?.let {
            val message = TextView(context)
            message.text = it
            message.setPadding(pad, pad / 2, pad, pad / 2)
            content.addView(message)
        }
        builder.container?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom)
            content.addView(it)
        }

        val alert = AlertDialog.Builder(context).setView(content).setCancelable(builder.cancelable)
        // The action gets this ContentDialog, and AlertDialog buttons close the dialog after the
        // click.
        builder.ctaText?.let { text -> alert.setPositiveButton(text) { _, _ -> builder.ctaAction?.invoke(this) } }
        builder.neutralText?.let { text -> alert.setNeutralButton(text) { _, _ -> builder.neutralAction?.invoke(this) } }
        builder.negativeText?.let { text -> alert.setNegativeButton(text) { _, _ -> builder.negativeAction?.invoke(this) } }
        val shown = alert.create()
        // This is set on the created dialog because AlertDialog.Builder has no touch-outside
        // setting.
        shown.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside)
        shown.show()
        dialog = shown
        return shown
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
