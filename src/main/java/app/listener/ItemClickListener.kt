package app.listener

import android.view.View

/** A tap on a list row; [view] is the row view, [position] its adapter position. */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
