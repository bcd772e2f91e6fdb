package com.code.app.easybanner

import com.code.app.easybanner.view.BannerViewPager

/**
 * Stand-in for the easybanner library's controller (the library is not served): binds the adapter
 * to the pager and moves to the next page every transition interval while enabled.
 */
class BannerHelper(val extra: BannerViewPager, val adapter: BannerAdapter) {
    var enabled = false
    private var sliding = false
    private val next = object : Runnable {
        override fun run() {
            if (!sliding) return
            if (enabled && adapter.count > 1) {
                extra.currentItem = (extra.currentItem + 1) % adapter.count
            }
            extra.postDelayed(this, extra.transitionInterval.toLong())
        }
    }

    init {
        extra.adapter = adapter
    }

    fun startAutoSlide() {
        if (sliding) return
        sliding = true
        extra.postDelayed(next, extra.transitionInterval.toLong())
    }

    fun stopAutoSlide() {
        sliding = false
        extra.removeCallbacks(next)
    }

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    fun updateBannerItems(items: List<BannerItem>) {
        adapter.items.clear()
        adapter.items.addAll(items)
        refresh()
    }
}
