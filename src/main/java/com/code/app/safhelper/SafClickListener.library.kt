// ExoPlayer UI track-selection click (kind 2 of the R8-merged SafClickListener): exoplayer-ui's own code, served
// by the library; nothing of the app builds it (out.txt).
package com.code.app.safhelper

import android.view.View
import com.google.android.exoplayer2.w0_2
import com.google.common.collect.z_2
import playerui.TrackItem
import playerui.TrackListAdapter
import source.MediaTrackGroup
import trackselection.TrackOverride

/**
 * The four untyped slots are cast in order to adapter, player, track group and track. A slot of
 * another type throws ClassCastException on click.
 */
class SafClickListenerLib(private val target: Any?, private val activity: Any?, private val data: Any?, private val dialog: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A when with only an else branch, so the body runs on every click.
        when {
            else -> {
                val adapter = target as TrackListAdapter
                val player = activity as w0_2
                val trackGroup = data as MediaTrackGroup
                val track = dialog as TrackItem

                // 29: track selection parameters may be changed
                if (player.P(29)) {
                    // Runs only when the check above passes. Otherwise the click changes nothing
                    // and the window stays open. The rebuilt parameters override the group with
                    // the single track index and enable that track's type.
                    player.j(
                        player.Z().buildUpon().setOverride(
                            TrackOverride(trackGroup, z_2.p(track.trackIndex))
                        ).enableTrackType(
                            track.group.trackGroup.type
                        ).build()
                    )
                    val trackName = track.trackName
                    // Only adapter kind 0 updates a label. It writes the track name into the
                    // settings list's sub-text at index 1. Other kinds leave the labels unchanged.
                    when (adapter.kind) {
                        0 -> {
                            adapter.controlView.settingsAdapter.subTexts[1] = trackName
                        }

                        else -> {}
                    }
                    // Closes the settings window once the override is applied, for every adapter
                    // kind.
                    adapter.hostView.settingsWindow.dismiss()
                }
            }
        }
    }
}
