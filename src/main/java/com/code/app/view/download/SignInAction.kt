/*
 * Sets up the sign-in flow for downloads that need a login, with the work picked by mode. Mode 0
 * fills an AlertBuilder with four things: a message naming the repost app, a custom view whose
 * icon comes from checks on the source URL, a positive button running a DownloadAction, and a
 * negative button running a DownloadFragmentAction. Mode 1 configures a WebSignInFragment: it
 * takes the login and redirect URLs from the content selector, falls back to the source URL,
 * attaches a cancel callback, sets the WebView user agent and loads the page.
 */
package com.code.app.view.download

import action.DownloadFragmentAction
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.download.CancelCallback
import app.download.DownloadAction
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import dialog.AlertBuilder
import dialog.DialogClickListener

internal class SignInAction : (Any?) -> Unit {

    private val fragment: DownloadFragment
    /**
     * Nullable. Mode 0 copes with null by using an empty app name, but mode 1 dereferences it with
     * !! and throws if it is null.
     */
    private val contentSelector: ContentSelector?
    private val activity: FragmentActivity
    private val sourceUrl: String

    private val mode: Int

    /**
     * Builds mode 0; the constructor below takes the same values in another parameter order, and
     * that order alone selects mode 1.
     */
    constructor(
        fragment: DownloadFragment,
        contentSelector: ContentSelector?,
        activity: FragmentActivity,
        sourceUrl: String,
    ) : super() {
        this.mode = 0
        this.fragment = fragment
        this.contentSelector = contentSelector
        this.activity = activity
        this.sourceUrl = sourceUrl
    }

    constructor(
        contentSelector: ContentSelector?,
        sourceUrl: String,
        fragment: DownloadFragment,
        activity: FragmentActivity,
    ) : super() {
        this.mode = 1
        this.contentSelector = contentSelector
        this.sourceUrl = sourceUrl
        this.fragment = fragment
        this.activity = activity
    }

    override fun invoke(w: Any?) {
        when (this.mode) {
            0 -> {
                val alert = w as AlertBuilder
                val context = fragment.hostContext()
                alert.message = context.getString(2131952146, contentSelector?.repostAppName ?: "")
                val isKc = "internet".endsWith("_kc", false)
                if (!isKc) {
                    // Inflated without a parent so the root can be handed to the alert as its
                    // custom view.
                    val view = activity.layoutInflater.inflate(2131558533, null, false)
                    val imageView = com.bumptech.glide.c_2.i(2131362254, view) as ImageView?
                    if (imageView == null) {
                        val resourceName = view.resources.getResourceName(2131362254)
                        // A missing image view fails at once with its resource name rather than
                        // later with a bare null.
                        throw NullPointerException("Missing required view with ID: " + resourceName)
                    }
                    val layout = view as ConstraintLayout
                    val pattern = fragment.hostContext().getString(2131951999)
                    // The first check that passes picks the icon, so a URL matching several checks
                    // gets the earliest one's icon; if none match, the last icon is used.
                    imageView.setImageResource(
                        when {
                            com.bumptech.glide.e_2.p(sourceUrl, pattern) -> 2131231053
                            com.bumptech.glide.e_2.t(sourceUrl, pattern) -> 2131231054
                            com.bumptech.glide.e_2.n(sourceUrl, pattern) -> 2131231052
                            com.bumptech.glide.e_2.y(sourceUrl, pattern) -> 2131231055
                            com.bumptech.glide.e_2.C(sourceUrl, pattern) -> 2131231313
                            com.bumptech.glide.e_2.B(sourceUrl, pattern) -> 2131231312
                            else -> 2131231311
                        }
                    )
                    alert.customView = layout
                }
                alert.positiveButton(
                    if ("internet".endsWith("_kc", false)) 2131951691 else 2131951717,
                    DownloadAction(fragment, activity, sourceUrl, 6)
                )
                // DialogClickListener wraps this mode-17 action so it can serve as the negative
                // button's dialog click listener.
                val negativeAction = DownloadFragmentAction(fragment, 17)
                val builder = alert.builder
                val clickListener = DialogClickListener(1, negativeAction)
                // Negative button text and listener are set on the dialog parameters directly
                val params = builder.params
                params.negativeButtonText = params.context.getText(2131951690)
                params.negativeButtonListener = clickListener
            }
            else -> {
                val signInFragment = w as WebSignInFragment
                // loginUrl may stay null; the final loadUrl then falls back to redirectUrl.
                signInFragment.loginUrl = contentSelector!!.rlgnInfo?.rqLgnUrl
                signInFragment.redirectUrl = contentSelector.rlgnInfo?.rqLgnRdUrl ?: ""
                // Worked case: a selector with no login info leaves loginUrl null and redirectUrl
                // empty, so redirectUrl becomes sourceUrl and sourceUrl is the page that loads.
                if (signInFragment.redirectUrl.isNullOrEmpty()) signInFragment.redirectUrl = sourceUrl
                // WebSignInFragment.onDestroy runs and clears this callback, so closing the
                // fragment triggers it.
                signInFragment.cancelCallback = CancelCallback(contentSelector, sourceUrl, fragment, activity, 4)
                // This looks up a selector from the redirect URL, not the constructor's
                // contentSelector, and its result drives both loginInfo and the user agent.
                val selector = com.bumptech.glide.e_2.k(
                    signInFragment.requireContext(),
                    signInFragment.appConfig,
                    signInFragment.redirectUrl
                )
                // Without a looked-up selector or its login info, an empty RequireLoginInfo is
                // stored, so loginInfo is non-null after this step.
                signInFragment.loginInfo = selector?.rlgnInfo ?: RequireLoginInfo()
                // The empty case was already filled from sourceUrl above, so this only takes
                // effect when sourceUrl is itself empty.
                if (signInFragment.redirectUrl.isEmpty()) {
                    signInFragment.redirectUrl = signInFragment.loginInfo?.rqLgnRdUrl ?: ""
                }
                val userAgent = WebSignInFragment.getUserAgent(
                    (signInFragment.binding.webView as WebView).context,
                    selector
                )
                (signInFragment.binding.webView as WebView).settings.apply {
                    userAgentString = userAgent
                }
                (signInFragment.binding.webView as WebView).loadUrl(
                    if (signInFragment.loginUrl.isNullOrEmpty()) signInFragment.redirectUrl else signInFragment.loginUrl!!
                )
            }
        }
    }
}
