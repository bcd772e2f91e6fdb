/*
 * A WebView client that blocks requests to ad hosts when ads are not allowed. For each resource
 * request or navigation it asks AdBlocker whether the URL is an ad; ad resources get an empty
 * response, ad navigations are cancelled, and everything else falls through to default handling.
 */
package com.code.data.scrapper.adblock

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class AdBlockWebViewClient : WebViewClient() {
    open val isAllowAds = false
    /**
     * Returning the empty resource stops the WebView from fetching the ad at all.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return if (!isAllowAds && AdBlocker!!.isAd(request.url.toString())) {
            AdBlocker!!.createEmptyResource()
        } else super.shouldInterceptRequest(view, request)
    }

    @SuppressWarnings("deprecation")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return if (!isAllowAds && AdBlocker!!.isAd(url ?: "")) {
            AdBlocker!!.createEmptyResource()
        } else super.shouldInterceptRequest(view, url)
    }

    /**
     * Returning true cancels the navigation; false lets the WebView load the page itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return if (!isAllowAds && AdBlocker!!.isAd(request.url.toString())) {
            true
        } else false
    }

    @SuppressWarnings("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (!isAllowAds && AdBlocker!!.isAd(url ?: "")) {
            true
        } else false
    }
}
