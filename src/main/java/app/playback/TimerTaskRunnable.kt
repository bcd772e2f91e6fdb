package app.playback

import android.os.Handler
import android.os.Looper
import app.gallery.PlaybackHelper
import androidx.viewpager.widget.ViewPager
import java.util.TimerTask

/** A Timer's task; kind 3 (the only one the app builds) moves the banner pager of [target] to its next page. */
class TimerTaskRunnable(private val target: Any, private val kind: Int) : TimerTask() {
    override fun run() {
        val pager = (target as PlaybackHelper).extra as ViewPager
        // The timer's thread hands the move to the main thread; after the last page comes the first.
        Handler(Looper.getMainLooper()).post {
            val count = pager.adapter?.count ?: 0
            if (count > 0) pager.currentItem = (pager.currentItem + 1) % count
        }
    }
}
