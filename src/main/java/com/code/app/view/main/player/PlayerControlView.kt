/*
 * A layout that, once inflated, sets up its StyledPlayerView child and hooks into the
 * PlaybackManager returned by PlaybackConstants.instanceHolder. It registers a state listener, a
 * PlayerViewController wrapping the view, a scrub listener on the time bar and a click listener on
 * the fullscreen button. onDetachedFromWindow undoes these registrations and depends on inflation
 * having run, because playerView and playerManager are lateinit. updateTimeText is a static helper
 * that writes position and duration labels into the player view.
 */
package com.code.app.view.main.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.clicks.ControlClickListener
import app.controls.PlayerStateListener
import app.controls.ScrubListener
import app.format.TimeFormatter
import app.playback.PlaybackConstants
import app.playback.PlaybackManager
import app.playback.PlayerViewController
import com.code.app.R
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerView

class PlayerControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val playerListener = PlayerStateListener(this)
    private lateinit var playerView: StyledPlayerView
    private var playerUi: PlayerViewController? = null

    private val timeBarListener = ScrubListener(this)

    private lateinit var playerManager: PlaybackManager
    private var isAttached = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout editor preview nothing is wired, so the lateinit fields stay unset.
        if (isInEditMode) return

        playerView = findViewById(R.id.playerView)!!
        playerView.controllerHideOnTouch = false
        playerView.findViewById<TextView>(R.id.tvTitle)!!.also {
            it.isSelected = true
            it.isEnabled = true
        }
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        // Keeping the controller visible and not hiding it on touch leaves the custom controls
        // reachable at all times.
        playerView.showController()

        playerManager = PlaybackConstants.instanceHolder.getInstance(context) as PlaybackManager
        playerManager.addListener(playerListener)
        val viewController = PlayerViewController(playerView)
        playerUi = viewController
        // The controller is also kept in playerUi so the same instance can be unregistered on
        // detach.
        playerManager.addPlayerView(viewController)
        playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)!!
            .addListener(timeBarListener)
        playerView.findViewById<ImageButton>(R.id.exo_fullscreen)!!
            .setOnClickListener(ControlClickListener(this, 5))
    }

    override fun onDetachedFromWindow() {
        playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)
            ?.removeListener(timeBarListener)

        // removeAll by equality drops every registration of this listener, not only the first.
        playerManager.listeners.removeAll { it == playerListener }
        playerManager.stopProgressIfInactive()
        playerUi?.let { playerManager.removePlayerView(it) }
        super.onDetachedFromWindow()
    }

    companion object {
        const val INITIAL_POSITION = 0

        // The duration text is only filled in while it still shows the "00:00" placeholder
        @JvmStatic
        fun updateTimeText(view: PlayerControlView, position: Long, duration: Long) {
            view.playerView.findViewById<TextView>(R.id.tvPosition)?.text =
                TimeFormatter.formatDuration(position)
            val durationView = view.playerView.findViewById<TextView>(R.id.tvDuration)
            // A zero or negative duration leaves the placeholder in place so that a later call can
            // still fill it; once filled, the text is never changed again.
            if (durationView?.text == "00:00" && duration > 0L) {
                durationView.text = TimeFormatter.formatDuration(duration)
            }
        }
    }
}
