/*
 * Routes a view click to one of several actions chosen by an integer kind, with the four
 * constructor slots left untyped and cast differently in each branch. Kind 0 grants the SAF
 * delegate access to a path and then closes its dialog. Kind 1 either opens a stored path in the
 * download fragment or shows a storage dialog, depending on a shared boolean flag.
 */
package com.code.app.safhelper

import alert.ActionDialog
import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.download.db.DownloadCallbacks
import app.support.StorageUtils
import com.code.app.R
import com.code.app.view.download.DownloadFragment
import kotlin.jvm.internal.Ref

/**
 * One listener serves the click targets chosen by kind (kind 2, ExoPlayer UI track selection, is in
 * SafClickListener.library.kt); each branch casts the four slots to its own types, so passing a
 * mismatched slot throws ClassCastException.
 */
class SafClickListener(private val target: Any?, private val activity: Any?, private val data: Any?, private val dialog: Any?, private val kind: Int) :
    View.OnClickListener {

    /**
     * The slot order differs from the parameter order: the fragment goes into data, and the
     * ObjectRef fills the dialog slot, which kind 1 reads as the path holder.
     */
    constructor(target: Ref.BooleanRef, data: DownloadFragment, activity: FragmentActivity, dialog: Ref.ObjectRef<*>) : this(target, activity, data, dialog, 1)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val rw = target as SafDelegate
                val context = activity as FragmentActivity
                val requestPath = data as String
                val dialog = dialog as ActionDialog

                rw.grantAccess(context, requestPath)
                dialog.dismiss()
            }

            1 -> {
                val safDelegate = target as Ref.BooleanRef
                val it = data as DownloadFragment
                val context = activity as FragmentActivity
                val requestPath = dialog as Ref.ObjectRef<*>

                // A false flag opens the path directly and returns; the holder may contain null,
                // which is passed on as String?.
                if (!safDelegate.element) {
                    it.openPath(context, requestPath.element as String?)
                    return
                }

                // When the flag is true, a themed storage dialog is shown instead, and
                // DownloadCallbacks receives the fragment and the same flag reference.
                StorageUtils.createDialog(
                    ContextThemeWrapper(context, R.style.AppThemeAlert), null, DownloadCallbacks(5, it, safDelegate)
                )
            }

        }
    }
}
