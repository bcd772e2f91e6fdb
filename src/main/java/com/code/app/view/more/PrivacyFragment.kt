/*
 * Shows a privacy page in a WebView. createView checks that the app bar, toolbar and web view
 * exist and fills the binding, and setupViews gives the toolbar a back arrow. runWhenBillingReady
 * then loads the chosen page.
 */
package com.code.app.view.more

import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.c_2
import com.code.app.R
import com.code.app.view.base.BaseTabFragment
import com.code.app.databinding.FragmentPrivacyBinding as p1_2
import com.google.android.material.appbar.AppBarLayout
import config.ContentSelectorCache

class PrivacyFragment : BaseTabFragment() {

    lateinit var binding: p1_2

    /**
     * As in the More tab, id follows each lookup, so a null result throws with the resource name
     * of that missing view.
     */
    override fun createView(): View {
        val view = layoutInflater.inflate(2131558496, null, false)
        var id = 2131361923
        if (c_2.i<AppBarLayout>(2131361923, view) != null) {
            id = 2131362670
            val toolbar = c_2.i<Toolbar>(2131362670, view)
            if (toolbar != null) {
                id = 2131362750
                val webView = c_2.i<WebView>(2131362750, view)
                if (webView != null) {
                    val root = view as ConstraintLayout
                    // The binding is built empty, and its toolbar and web view fields are set
                    // afterwards.
                    val privacyBinding = p1_2()
                    privacyBinding.c = toolbar
                    privacyBinding.e = webView
                    binding = privacyBinding
                    return root
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun releaseResources() {
    }

    override fun runWhenBillingReady() {
        val config = ContentSelectorCache.config
        // The page is the "url" argument when present, else the config's privacy link, else the
        // fixed default. With no arguments and a null privacy link, the default is loaded.
        val page = arguments?.getString("url")
            ?: config.privacy
            ?: "https://www.appstudio.example/privacy.html"
        (binding.e as WebView).loadUrl(page)
    }

    override fun setupViews() {
        // Back button listener
        val toolbar = binding.c as Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px)
        // The safe call makes a click after detach do nothing instead of throwing.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }
}
