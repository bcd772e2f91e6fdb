package com.code.app.safhelper

import alert.ActionDialog
import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.download.db.DownloadCallbacks
import app.support.StorageUtils
import com.code.app.R
import com.code.app.view.download.DownloadFragment
import com.google.android.exoplayer2.w0_2
import com.google.common.collect.z_2
import kotlin.jvm.internal.Ref
import playerui.TrackItem
import playerui.TrackListAdapter
import source.MediaTrackGroup
import trackselection.TrackOverride

/**
 * One listener serves three click targets chosen by kind; each branch casts the four slots to its
 * own types, so passing a mismatched slot throws ClassCastException.
 */
class SafClickListener(private val target: Any?, private val activity: Any?, private val data: Any?, private val dialog: Any?, private val kind: Int) :
    View.OnClickListener {

    /**
     * Argument order differs from the primary constructor: data goes to the activity slot's
     * neighbour, and the path holder rides in the dialog slot.
     */
    constructor(target: Ref.BooleanRef, data: DownloadFragment, activity: FragmentActivity, dialog: Ref.ObjectRef<*>) : this(target, activity, data, dialog, 1)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val rw = target as SafDelegate
                val context = activity as FragmentActivity
                val requestPath = data as String
                val dialog = dialog as ActionDialog

                // Access is requested before the dialog is dismissed, while the activity is still
                // passed in.
                rw.grantAccess(context, requestPath)
                dialog.dismiss()
            }

            1 -> {
                val safDelegate = target as Ref.BooleanRef
                val it = data as DownloadFragment
                val context = activity as FragmentActivity
                val requestPath = dialog as Ref.ObjectRef<*>

                // When the flag is unset the path opens directly and no dialog is shown.
                if (!safDelegate.element) {
                    it.openPath(context, requestPath.element as String?)
                    return
                }

                StorageUtils.createDialog(
                    ContextThemeWrapper(context, R.style.AppThemeAlert), builder = null, block = DownloadCallbacks(5, it, safDelegate)
                )
            }

            else -> {
                val adapter = target as TrackListAdapter
                val player = activity as w0_2
                val trackGroup = data as MediaTrackGroup
                val track = dialog as TrackItem

                // 29: track selection parameters may be changed
                if (player.P(29)) {
                    // The override holds just one track index of the group, and enabling the track
                    // type keeps the choice from being ignored.
                    player.j(
                        player.Z().buildUpon().setOverride(
                            TrackOverride(trackGroup, z_2.p(track.trackIndex))
                        ).enableTrackType(
                            track.group.trackGroup.type
                        ).build()
                    )
                    val trackName = track.trackName
                    // Only adapter kind 0 mirrors the chosen name into settings sub-text slot 1.
                    when (adapter.kind) {
                        0 -> {
                            adapter.controlView.settingsAdapter.subTexts[1] = trackName
                        }

                        else -> {}
                    }
                    // The settings window closes only once the selection is applied; otherwise it
                    // stays open.
                    adapter.hostView.settingsWindow.dismiss()
                }
            }
        }
    }
}
