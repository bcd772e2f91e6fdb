package com.quatera.lib.controller

import android.os.Build
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicReference
import app.mirevel.ResumeAdController
import appopen.WindowFocusListener

/** Tries the resume ad each time the app comes to the foreground (the process lifecycle's start). */
class AppOpenInitializeObserver(val controller: ResumeAdController) :
    DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {
        val decorView: View? = controller.activity?.findViewById(android.R.id.content)
        val viewTreeObserver = decorView?.viewTreeObserver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && viewTreeObserver != null) {
            // On API 29+ the start is handled by a window focus listener
            val windowFocusListener = AtomicReference<WindowFocusListener>()
            // The reference is filled only after the listener is built, so the listener receives a
            // handle to its own instance through it.
            windowFocusListener.set(WindowFocusListener(controller, windowFocusListener))
            viewTreeObserver.addOnWindowFocusChangeListener(windowFocusListener.get())
        } else {
            // Below API 29, or when there is no current activity or content view, the app counts
            // as started at once.
            controller.showResumeAd()
        }
    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }
}
