package com.code.app.databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of the More tab that MoreTabFragment uses. */
class FragmentMoreTabBinding(
    val root: ConstraintLayout,
    val recycler: RecyclerView,
    val frame: FrameLayout,
    val toolbar: Toolbar
) {
    // The R8 names the first-commit code reads them by.
    val e: RecyclerView get() = recycler
    val F_3: Toolbar get() = toolbar
}
