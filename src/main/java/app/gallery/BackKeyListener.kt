/*
 * Routes a dialog's key events by kind: 0 drives a media viewer through a PlaybackHelper, 1 an
 * ActionSheetDialog, and any other value a SheetView, so target must have the matching type or its
 * cast throws. Only back key-up events are consumed, and returning false for everything else,
 * key-down included, leaves the dialog's default handling in place.
 */
package app.gallery

import android.content.DialogInterface
import android.view.KeyEvent
import app.actionsheet.ActionSheetDialog
import app.runner.MediaViewerController
import com.code.app.sheetview.SheetView

/** Handles the hardware back key for a media viewer, an action sheet dialog or a sheet view. */
class BackKeyListener(
    val target: Any?,
    val kind: Int,
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                val helper = target as PlaybackHelper
                val holder = helper.holder as MediaViewerController
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.action == KeyEvent.ACTION_UP &&
                    !event.isCanceled
                ) {
                    // A back press while zoomed in only resets the zoom instead of closing, so a
                    // second press is needed to close the viewer.
                    if (holder.isZoomedIn()) {
                        val pagerAdapter = holder.pagerAdapter
                        if (pagerAdapter != null) {
                            val position = holder.currentPosition
                            val item = pagerAdapter.items.firstOrNull { it.position == position }
                            val photoView = item?.imageView
                            if (photoView != null) {
                                val minScale = photoView.minimumScale
                                val attacher = photoView.attacher
                                val view = attacher.imageView
                                // The scale animates back to the minimum around the view's
                                // midpoint; for right 1080 and bottom 1920 the focus point is
                                // (540, 960).
                                attacher.setScale(minScale, view.right / 2, view.bottom / 2, true)
                            }
                        }
                    } else {
                        holder.close()
                    }
                    // The press is consumed even when there is no pager adapter or no page item at
                    // the current position, in which case nothing visible happens.
                    return true
                }
                return false
            }
            1 -> {
                val sheet = target as ActionSheetDialog
                return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    sheet.dismiss()
                    true
                } else false
            }
            else -> {
                val sheetView = target as SheetView
                return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    sheetView.close()
                    true
                } else false
            }
        }
    }
}
