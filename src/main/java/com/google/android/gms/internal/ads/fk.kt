/*
 * Holds the views of one screen in letter-named fields and exposes a few of them through readable
 * getters, where several getters return the same view. Views without a getter are reachable only
 * by their letter field.
 */
package com.google.android.gms.internal.ads

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import bindings.EmptyStateBinding
import com.airbnb.lottie.LottieAnimationView
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The view binding of the download list screen (layout fragment_download_list) under its R8 name;
 * the fields keep their letters, the named getters are what other code reads.
 */
class fk(
    @JvmField val a: CoordinatorLayout,
    @JvmField val b: Button,
    @JvmField val c: EditText,
    @JvmField val d: FloatingActionButton,
    @JvmField val e: EmptyStateBinding,
    @JvmField val f: RecyclerView,
    @JvmField val g: LottieAnimationView,
    @JvmField val h: RefreshLayout,
    @JvmField val i: LinearLayout,
    @JvmField val j: Toolbar,
    @JvmField val k: TextView,
    @JvmField val l: TextView,
    @JvmField val m: TextView,
    @JvmField val n: TextView,
    @JvmField val o: TextView,
    @JvmField val p: TextView,
    @JvmField val q: TextView,
    @JvmField val r: LinearLayout
) {
    /**
     * The root is the CoordinatorLayout held in a.
     */
    val root: View get() = a
    /**
     * urlInput and editText both return field c, so they are one EditText under two names.
     */
    val urlInput: EditText get() = c
    val editText: EditText get() = c
    val refreshLayout: RefreshLayout get() = h
    val emptyLayout: EmptyStateBinding get() = e
    /**
     * Reaches through the nested empty-state binding to its messageView.
     */
    val emptyView: EmptyMessageView get() = e.messageView
    /**
     * folderText and preferenceValueText are both the TextView in m, so writing either changes the
     * same view.
     */
    val folderText: TextView get() = m
    val preferenceValueText: TextView get() = m
}
