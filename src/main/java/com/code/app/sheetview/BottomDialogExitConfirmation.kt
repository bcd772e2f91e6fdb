/*
 * Lays out an exit confirmation sheet that passes its events to shared runnables and listeners
 * that take a number. After inflation the tv_exit child gets a ViewClickListener with argument 0.
 * A configuration change posts a DispatchRunnable with argument 5, which runs after 30 ms on a
 * Handler bound to the current thread's looper.
 */
package com.code.app.sheetview

import app.runner.DispatchRunnable
import listeners.ViewClickListener
import com.code.app.R

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class BottomDialogExitConfirmation(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    companion object {
        const val STATE_DEFAULT = 0

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        Handler().postDelayed(DispatchRunnable(this, 5), 30)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! makes inflation fail at once if the layout has no tv_exit view.
        findViewById<View>(R.id.tv_exit)!!.setOnClickListener(ViewClickListener(this, 0))
    }
}
