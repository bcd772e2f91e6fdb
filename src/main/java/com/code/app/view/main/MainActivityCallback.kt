/*
 * Handles back presses and the exit sheet as one function object whose kind picks the behaviour.
 * Kind 0 tries, in turn, the open drawer, the main fragment's back stack and the search fragment's
 * back stack, and builds an exit sheet only when none of them consumes the press. The sheet reuses
 * kind 1 to place a native exit ad in its content container and kind 2 for the exit button, which
 * finishes the activity. The SheetView helpers at the end supply the container and the
 * two-argument button call that the sheet building uses.
 */
package com.code.app.view.main

import adview.NativeAdContainer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.GravityCompat
import com.bumptech.glide.e_2
import com.code.app.R
import com.code.app.view.base.BaseFragment
import sheet.SheetFactory
import com.code.app.sheetview.SheetView

/**
 * kind selects the branch in invoke. Any value other than 0 or 1 finishes the activity.
 */
class MainActivityCallback(
    private val activity: MainActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                if (activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.binding.drawerLayout.closeDrawers()
                } else {
                    // Let the current fragment handle back first
                    val fragment = activity.supportFragmentManager
                        .findFragmentById(R.id.fragment_frame) as? BaseFragment
                    // popBackStack returning false means the fragment had nothing to pop, so
                    // handling moves on to the next step.
                    if (fragment == null || !fragment.popBackStack()) {
                        // Then the current Search fragment
                        val searchFragment = activity.supportFragmentManager
                            .findFragmentById(R.id.search_frame) as? BaseFragment
                        if (searchFragment == null || !searchFragment.popBackStack()) {
                            // Open exit dialog
                            val sheetView = SheetFactory.create(activity)
                            // This callback is invoked directly with the sheet container rather
                            // than registered, so the ad is requested while the sheet is being
                            // built.
                            val addNativeAd = MainActivityCallback(activity, 1)
                            val container = sheetView.customContainer
                            if (container != null) {
                                addNativeAd.invoke(container)
                            }
                            sheetView.addSpace(20.0f)
                            sheetView.addButton(R.string.action_exit, MainActivityCallback(activity, 2))
                            sheetView.show(MainActivityListener(activity, 2))
                        }
                    }
                }
            }
            1 -> {
                // Kind 1 expects a ViewGroup, and any other value throws ClassCastException.
                val container = value as ViewGroup

                // Native ad container
                val nativeAdContainer = FrameLayout(activity).apply {
                    setPadding(e_2.j(8), e_2.j(8), e_2.j(8), e_2.j(8))
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(e_2.j(8), 0, e_2.j(8), e_2.j(8))
                    }
                    setBackgroundResource(R.drawable.bg_card)
                    container.addView(this)
                }
                val adManager = activity.adManager.get()
                val adContainer = NativeAdContainer(nativeAdContainer)
                // Because of the short-circuit &&, tryShowAd runs only when the manager reports
                // ads enabled.
                val shown = adManager.isEnabled(true) && adManager.nativeAdExit.get().tryShowAd(adContainer)
                nativeAdContainer.visibility = if (shown) View.VISIBLE else View.GONE
            }
            else -> {
                activity.finish()
            }
        }
    }
}

/** The sheet's content container (the name the exit sheet uses). */
private val SheetView.customContainer
    get() = contentContainer

/**
 * Turns the two-argument call into the sheet's three-argument addButton, passing null as the
 * middle argument.
 */
private fun SheetView.addButton(text: Int, onClick: (android.view.View) -> Unit) = addButton(text, null, onClick)
