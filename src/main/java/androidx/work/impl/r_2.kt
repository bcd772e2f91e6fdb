package androidx.work.impl

import android.content.res.Resources
import android.view.Window
import androidx.core.view.WindowCompat
import app.media.MediaItemData
import app.playback.PlaybackManager

/**
 * App helpers R8 merged under this name: the default-argument bridges of PlaybackManager (the last
 * number is the mask of the arguments left to their defaults), a dp-to-px conversion and the
 * edge-to-edge switch of a window.
 */
object r_2 {
    @JvmStatic
    fun q(manager: PlaybackManager, items: List<MediaItemData>, mask: Int) = manager.setPlaylist(items)

    @JvmStatic
    fun r(manager: PlaybackManager, volume: Float, animated: Boolean, duration: Long, mask: Int) =
        manager.setVolumeAnimated(
            volume,
            if ((mask and 2) != 0) true else animated,
            if ((mask and 4) != 0) 600L else duration,
            null,
            null
        )

    @JvmStatic
    fun k(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun s(window: Window) = WindowCompat.setDecorFitsSystemWindows(window, false)
}
