/*
 * Routes activity lifecycle events by kind: kind 0 refreshes the audio service player's progress
 * timer on every resume and stop, and kind 3 keeps the resume-ad controller's activity field set
 * while activities start and are destroyed.
 */
package app.playback

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.mirevel.ResumeAdController
import com.code.app.mediaplayer.AudioPlayerService

/**
 * The app's activity-lifecycle callbacks, picked by kind: 0 refreshes the audio service's
 * progress timer (target AudioPlayerService), 3 tells the resume-ad controller which activity is
 * in front (target ResumeAdController).
 */
class LifecycleDispatcher(val target: Any, val kind: Int) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (kind == 3) {
            val callback = target as ResumeAdController
            callback.activity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (kind == 0) {
            // A null player skips the refresh without error.
            val player = (target as AudioPlayerService).player
            player?.updateProgressTimer()
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (kind == 0) {
            val player = (target as AudioPlayerService).player
            player?.updateProgressTimer()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outBundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the field when any activity is destroyed, even one that is not the last started,
        // so the controller can hold null while another activity is still visible.
        if (kind == 3) {
            val callback = target as ResumeAdController
            callback.activity = null
        }
    }
}
