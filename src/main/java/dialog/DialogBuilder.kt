/*
 * Holds mutable settings that ContentDialog.show reads when it builds the dialog, so any change
 * must be made before show is called.
 */
package dialog

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import header.HeaderStyle

/** What a ContentDialog shows: header, texts, up to three buttons and an optional body view. */
class DialogBuilder(val activity: Activity) {
    var cancelable = true
    var cancelableOnTouchOutside = true
    var fullscreen = false
    var title: String? = null
    var message: String? = null
    var ctaText: String? = null
    var ctaAction: ((ContentDialog) -> Any?)? = null
    var neutralText: String? = null
    var neutralAction: ((ContentDialog) -> Any?)? = null
    var negativeText: String? = null
    var negativeAction: ((ContentDialog) -> Any?)? = null
    var icon: Drawable? = null
    var style: HeaderStyle = HeaderStyle.HEADER_WITH_TITLE
    /**
     * Used only when headerBackground is null; the default 0 is a fully transparent colour.
     */
    var headerColor: Int = 0
    var headerBackground: Drawable? = null
    var container: View? = null
    /**
     * Padding in pixels for the container view only, not for the whole dialog.
     */
    var paddingLeft = 0
    var paddingRight = 0
    var paddingTop = 0
    var paddingBottom = 0
}
