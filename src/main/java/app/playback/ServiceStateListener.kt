/*
 * Reacts to service transition states: resumed, UI-shown, stopped and destroyed all call
 * handleTransition, while a start in foreground mode, when a player exists, chooses between
 * acquiring locks and starting foreground work; shouldKeepAlive always reports false.
 */
package app.playback

import android.app.ActivityManager
import com.code.app.mediaplayer.AudioPlayerService

open class ServiceStateListener(val service: AudioPlayerService) : TransitionListener() {
    override fun onServiceStateChanged(state: TransitionState) {
        when (state) {
            TransitionState.RESUMED, TransitionState.SHOWN_UI -> service.handleTransition()
            TransitionState.STOPPED, TransitionState.DESTROYED -> service.handleTransition()
            TransitionState.STARTED_IN_FOREGROUND_MODE -> {
                if (service.player != null) {
                    val info = service.runningAppProcessInfo()
                    // The app counts as foreground when its process is visible
                    // or this service already runs as a foreground service
                    var foreground = false
                    if (info != null) {
                        foreground = true
                        // Larger importance values mean less important, so only then does the code
                        // fall back to checking whether AudioPlayerService itself is listed as a
                        // running foreground service; a null process info skips both and leaves
                        // foreground false.
                        if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                            val name = AudioPlayerService::class.java.name
                            foreground = try {
                                val activityManager = service.getSystemService("activity") as ActivityManager
                                activityManager.getRunningServices(Int.MAX_VALUE)
                                    .any { it.service.className == name && it.foreground }
                            } catch (e: Throwable) {
                                // A failed service lookup counts as not foreground, which leads to
                                // startForegroundWork.
                                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                                false
                            }
                        }
                    }
                    if (foreground)
                        service.acquireLocks()
                    else
                        service.startForegroundWork()
                }
            }
            else -> {

            }
        }
    }

    override fun shouldKeepAlive(): Boolean {
        return false
    }
}
