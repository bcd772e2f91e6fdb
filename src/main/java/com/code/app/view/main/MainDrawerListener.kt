package com.code.app.view.main

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/** Ads wait while the drawer (the More tab) is open and come back when it closes. */
class MainDrawerListener(private val activity: MainActivity) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        activity.adManager.get().notifyReady(false)
    }

    override fun onDrawerClosed(drawerView: View) {
        activity.adManager.get().notifyReady(true)
    }
}
