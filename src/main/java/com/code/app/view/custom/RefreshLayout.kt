/*
 * Refresh layout that applies the app's color scheme and a black progress background after
 * inflation. It maps RefreshLayout2's calls onto the superclass's enabled flag and refresh
 * listener.
 */
package com.code.app.view.custom

import list.RefreshLayout2

import O0.j
import O0.l_2

import android.content.Context
import android.util.AttributeSet

import com.code.app.R

class RefreshLayout(context: Context, attrs: AttributeSet?) : l_2(context, attrs),
    RefreshLayout2 {

    override fun onFinishInflate() {
        super.onFinishInflate()
        setColorSchemeResources(
            R.color.color_accent,
            R.color.white,
            R.color.color_accent,
            R.color.color_accent
        )
        setProgressBackgroundColorSchemeResource(R.color.black)
    }

    override fun setAllowRefresh(allow: Boolean) {
        // The caller's value replaces whatever enabled state the view had before.
        isEnabled = allow
    }

    override fun setRefreshListener(listener: j) {
        setOnRefreshListener(listener)
    }
}
