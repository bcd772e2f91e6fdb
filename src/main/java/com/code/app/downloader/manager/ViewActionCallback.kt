package com.code.app.downloader.manager

import android.view.View
import com.google.android.exoplayer2.Y
import com.google.android.exoplayer2.u0_2
import com.google.android.material.sidesheet.SideSheetBehavior

/**
 * Each entry point casts target to a different class. Calling one with another kind of target
 * throws ClassCastException.
 */
class ViewActionCallback(
    val target: Any,
    val id: Int
) : N9.j<E9.k_2>, C4.l_2<u0_2>, R.r_2 {

    override fun e(t: E9.k_2) {
        F.B_2((target as DownloadManager).context).a(id)
    }

    override fun invoke(p1: u0_2) {
        p1.D(target as Y, id)
    }

    override fun d(view: View): Boolean {
        (target as SideSheetBehavior<*>).w(id)
        return true
    }
}
