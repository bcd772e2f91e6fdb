package com.code.app.easybanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Stand-in for the easybanner library's pager (the library is not served): a ViewPager that keeps
 * the transition interval and tells a touch listener of every touch on its pages.
 */
class BannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var transitionInterval: Int = 3000
        private set
    private var touchListener: View.OnTouchListener? = null

    fun setTransitionInterval(millis: Int) {
        transitionInterval = millis
    }

    fun setTouchListener(listener: View.OnTouchListener) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
