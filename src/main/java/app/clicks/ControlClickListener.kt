package app.clicks

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.code.app.view.main.player.PlayerControlView

/**
 * Buttons of the player controls; kind 5 is the full-screen button, which turns the screen between
 * landscape and portrait.
 */
class ControlClickListener(private val view: PlayerControlView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind != 5) return
        val activity = view.context as? Activity ?: return
        activity.requestedOrientation =
            if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
