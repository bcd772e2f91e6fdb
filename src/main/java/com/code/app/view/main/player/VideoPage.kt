package com.code.app.view.main.player

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.media.MediaItemData
import app.playback.PlaybackConstants
import app.playback.PlaybackManager
import com.code.app.R
import com.code.app.media.MediaItem
import com.code.app.media.MediaType

/**
 * A video of the download list's viewer plays in the app's player: the page is a PlayerControlView
 * and the shared PlaybackManager gets the file as its playlist. Leaving the page pauses it.
 */
object VideoPage {
    @JvmStatic
    fun create(parent: ViewGroup, item: Any): View? {
        val media = item as? MediaItem ?: return null
        if (media.type != MediaType.VIDEO) return null
        val manager = PlaybackConstants.instanceHolder.getInstance(parent.context) as PlaybackManager
        manager.preparePlayer()
        manager.setPlaylist(listOf(MediaItemData(media.url.hashCode(), media.name, Uri.parse(media.url), "video/*", null)))
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_video_player, parent, false)
        view.findViewById<TextView>(R.id.tvTitle)?.text = media.name
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = manager.pause()
        })
        return view
    }
}
