package banner

import android.view.MotionEvent
import android.view.View
import app.gallery.PlaybackHelper

/** The banner pager's touch listener: the pages stop sliding by themselves while a finger is on them. */
class Listener(private val helper: PlaybackHelper) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> helper.stopAutoSlide()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> helper.startAutoSlide()
        }
        return false
    }
}
