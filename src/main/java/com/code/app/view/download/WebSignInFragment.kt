/*
 * Hosts a WebView used for signing in. createContentView inflates the layout and binds the
 * WebView. initData then enables JavaScript and DOM storage, exposes a JavaScript interface and
 * installs the WebView and Chrome clients. The URLs, login info and cancel callback are public
 * fields set from outside, as SignInAction mode 1 does before loading a page. On destroy the
 * cancel callback runs and is dropped.
 */
package com.code.app.view.download

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import app.download.CancelCallback
import app.holder.WebSignInBinding
import com.code.app.view.base.BaseFragment
import com.code.data.scrapper.R
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import config.ContentSelectorCache

class WebSignInFragment : BaseFragment() {

    var loginUrl: String? = null
    var loginInfo: RequireLoginInfo? = null
    var redirectUrl: String = ""
    var cancelCallback: CancelCallback? = null
    /**
     * Read from the cache when the fragment is constructed, so later reassignments of the cache's
     * appConfig do not reach this instance.
     */
    val appConfig: AppConfig = ContentSelectorCache.appConfig
    lateinit var preferences: SharedPreferences
    /**
     * Assigned in createContentView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: WebSignInBinding

    companion object {
        fun getUserAgent(context: Context, contentSelector: ContentSelector?): String {
            // A non-empty uamob from the selector wins; otherwise the user agent is formatted from
            // a string resource with the Android release, device model and build display id.
            return if (contentSelector?.uamob != null && contentSelector.uamob!!.isNotEmpty())
                contentSelector.uamob!!
            else
                context.getString(
                    R.string.user_agent_string,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    Build.DISPLAY
                )
        }
    }

    override fun createContentView(): View {
        val view = layoutInflater.inflate(2131558499, null, false)
        val webView = com.bumptech.glide.c_2.i(2131362750, view) as WebView?
        if (webView == null) {
            val resourceName = view.resources.getResourceName(2131362750)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // binding.root and webView are stored loosely typed, so each use casts them back to
        // ConstraintLayout or WebView.
        binding = WebSignInBinding(25, view as ConstraintLayout, webView)
        return binding.root as ConstraintLayout
    }

    override fun initViews() {}

    override fun initListeners() {}

    /**
     * Uses binding, so it must run after createContentView.
     */
    override fun initData() {
        (binding.webView as WebView).settings.javaScriptEnabled = true
        (binding.webView as WebView).settings.setSupportMultipleWindows(false)
        (binding.webView as WebView).settings.javaScriptCanOpenWindowsAutomatically = false
        (binding.webView as WebView).settings.setAllowContentAccess(true)
        (binding.webView as WebView).settings.domStorageEnabled = true
        (binding.webView as WebView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        (binding.webView as WebView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        (binding.webView as WebView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        (binding.webView as WebView).addJavascriptInterface(HtmlOutputInterface(), "HTMLOUT")
        // Uses redirectUrl as it stands when initData runs; SignInAction mode 1 computes the user
        // agent again from its own redirect URL.
        val selector = com.bumptech.glide.e_2.k(requireContext(), appConfig, redirectUrl)
        val userAgent = getUserAgent(requireContext(), selector)
        (binding.webView as WebView).webViewClient = SignInWebViewClient(this, userAgent)
        (binding.webView as WebView).webChromeClient = SignInChromeClient(requireContext().applicationContext, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is cleared straight after the call, so a repeated onDestroy does not run the
        // callback twice.
        cancelCallback?.invoke()
        cancelCallback = null
    }

}
