package com.code.app.easybanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Stand-in for the easybanner library's pager (the library is not served): a ViewPager that keeps
 * the auto-slide interval.
 */
class BannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var transitionInterval: Int = 3000
        private set

    fun setTransitionInterval(millis: Int) {
        transitionInterval = millis
    }
}
