package app.holder

import android.view.View
import android.webkit.WebView

/** Views of the sign-in screen (kind is the R8 binding-class tag). */
class WebSignInBinding(val kind: Int, val root: View, val webView: WebView)
