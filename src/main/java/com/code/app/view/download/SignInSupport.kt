package com.code.app.view.download

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient

/** The page's HTML, handed over by script as HTMLOUT; the sign-in only needs the cookies. */
class HtmlOutputInterface {
    @JavascriptInterface
    fun processHTML(html: String?) {}
}

/** The sign-in WebView's chrome client (kind 0: default behaviour, no pop-up windows). */
class SignInChromeClient(private val context: Context, private val kind: Int) : WebChromeClient()
