package com.code.app.databinding

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar

/** The views of the privacy page that PrivacyFragment uses: c the toolbar, e the WebView (R8 names). */
class FragmentPrivacyBinding {
    var c: Toolbar? = null
    var e: WebView? = null
}
