package com.code.app.downloader.manager

import android.view.View
import com.google.android.exoplayer2.Y
import com.google.android.exoplayer2.u0_2
import com.google.android.material.sidesheet.SideSheetBehavior

// Library parts that R8 merged into ViewActionCallback (ExoPlayer ListenerSet event, SideSheet
// accessibility command); nothing of the app calls them, so this file stays out of the build.
class ViewActionCallbackLib(
    val target: Any,
    val id: Int
) : C4.l_2<u0_2>, R.r_2 {

    override fun invoke(p1: u0_2) {
        p1.D(target as Y, id)
    }

    override fun d(view: View): Boolean {
        (target as SideSheetBehavior<*>).w(id)
        return true
    }
}
