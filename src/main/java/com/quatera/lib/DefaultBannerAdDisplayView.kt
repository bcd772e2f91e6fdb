/*
 * A linear layout that hosts an AdManager banner: it is hidden after inflation and shown by
 * showAd, which either calls showBanner at once or queues that call until the manager is ready.
 * setup registers a listener that hides the view when the manager reports false, and detaching
 * removes it. setAdView wraps the ad view in an inflated container chosen by useMRec, and disabled
 * forces the view to stay gone.
 */
package com.quatera.lib

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.code.app.R

class DefaultBannerAdDisplayView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), AdViewContainer {

    var adManager: AdManager? = null
    /**
     * Kept so the same lambda registered in setup can be removed from readyListeners on detach.
     */
    var adManagerCallback: ((Boolean) -> Unit)? = null
    /**
     * Selects the mrec container in setAdView and is passed as allowRefresh to showBanner.
     */
    var useMRec = false
    /**
     * While true, the setVisibility override turns every request into GONE.
     */
    var disabled = false

    fun setOnDestroyListener(listener: AdDestroyListener) {
    }

    override fun getAdContainer(): ViewGroup = this

    override fun getViewContext(): Context = context

    fun showAd(adManager: AdManager) {
        // The view becomes visible before any ad arrives; showBanner may still show nothing if ads
        // are not enabled.
        setAdVisible(true)
        if (adManager.ready) {
            adManager.showBanner(this, useMRec)
        } else {
            val action: () -> Unit = {
                adManager.showBanner(this, useMRec)
            }
            val pendingActions = adManager.pendingActions
            if (adManager.ready) {
                action.invoke()
            } else if (!pendingActions.contains(action)) {
                // Queued actions run when flushPendingActions is called.
                pendingActions.add(action)
            }
        }
    }

    fun setAdView(adView: View, layoutParams: LinearLayout.LayoutParams) {
        // Removing old children first keeps at most one container, and so one ad view, inside this
        // layout.
        removeAllViews()
        if (useMRec) {
            val adContainerView = LayoutInflater.from(context).inflate(R.layout.default_native_ad_mrec, this, false) as ViewGroup
            val wrapAdmobViewParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            wrapAdmobViewParam.gravity = 17
            addView(adContainerView, wrapAdmobViewParam)
            // Width and height come from the caller's params; gravity is set fresh here.
            val admobViewParam = LinearLayout.LayoutParams(layoutParams.width, layoutParams.height)
            admobViewParam.gravity = 1  // horizontal center
            adContainerView.addView(adView, admobViewParam)
            // Consume clicks on the container
            adContainerView.setOnClickListener { }
        } else {
            val adContainerView = LayoutInflater.from(context).inflate(R.layout.default_native_ad_medium, this, false) as ViewGroup
            // Consume clicks on the container
            adContainerView.setOnClickListener { }

            val wrapAdmobViewParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The container spans the full width and sits at the bottom center.
            wrapAdmobViewParam.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            addView(adContainerView, wrapAdmobViewParam)
            val admobViewParam = LinearLayout.LayoutParams(layoutParams.width, layoutParams.height)
            admobViewParam.gravity = Gravity.BOTTOM
            adContainerView.addView(adView, admobViewParam)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setVisibility(View.GONE)
        // The listener removes itself after the first detach, so later detaches do not touch
        // readyListeners.
        this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(view: View) {
                adManagerCallback?.let { adManager?.readyListeners?.remove(it) }
                view.removeOnAttachStateChangeListener(this)
            }

            override fun onViewAttachedToWindow(view: View) {
            }
        })
    }

    override fun setAdVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        // Skipping equal values avoids redundant setVisibility calls.
        if (getVisibility() != v) {
            setVisibility(v)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(if (disabled) View.GONE else visibility)
    }

    /**
     * The registered callback only hides the view; showing it again goes through showAd.
     */
    override fun setup(adManager: AdManager) {
        this.adManager = adManager
        // Hide the banner when the manager reports that ads are not available
        val callback: (Boolean) -> Unit = { enabled ->
            if (!enabled) setAdVisible(false)
        }
        adManagerCallback = callback
        val readyListeners = adManager.readyListeners
        if (!readyListeners.contains(callback)) {
            readyListeners.add(callback)
        }
    }
}
