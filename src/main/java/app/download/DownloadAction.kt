/*
 * Runs one of two deferred steps chosen by kind. Kind 4 turns a short link into a full URL through
 * the scraper, and every other kind closes the download dialogs and pushes the web sign-in screen.
 * The three constructor values are untyped and are cast inside invoke, so a caller must pass the
 * types the chosen branch expects or the cast throws ClassCastException.
 */
package app.download

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.config.ContentSelectorCache
import app.list.FragmentNavigator
import app.network.errors.NetworkException as NoConnectionException
import app.scrape.ContentScraper
import com.bumptech.glide.MediaUrlUtils
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.SignInAction
import com.code.app.view.download.WebSignInFragment
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector

/**
 * Kind 4 resolves a Pinterest short link (PayloadHolder 14), every other kind is the sign-in step of the
 * download dialog (the other kinds of the R8-merged class, Fetch2 and WorkManager internals, are in
 * DownloadAction.library.kt). The fields are cast to their types when invoked.
 */
class DownloadAction(val source: Any?, val ownerCall: Any?, val downloads: Any?, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (this.kind) {
            4 -> {
                val scraper = source as ContentScraper
                var webUrl = ownerCall as String
                val selector = downloads as ContentSelector
                val pat: ContentPattern? = selector.pat
                var patShortUrl = pat?.patShortUrl
                // When the selector has no pattern, or its pattern has no short-URL entry, a
                // built-in default is used, so resolution still works with an empty
                // ContentSelector.
                if (patShortUrl == null) {
                    patShortUrl = ".*(pin.it).*"
                }
                // Only URLs matching the short-link pattern are resolved
                val match = Regex(patShortUrl).find(webUrl)
                // Resolution runs only when the pattern matches and its first capturing group took
                // part in the match; otherwise the URL is returned unchanged.
                if (match?.groups?.get(1) != null) {
                    try {
                        webUrl = scraper.resolveShortUrl(webUrl, selector, 0)
                    } catch (e: Throwable) {
                        val message = e.message
                        // A host-lookup failure, found by a case-sensitive message check, is
                        // rethrown as NoConnectionException so callers can tell offline errors
                        // apart; every other throwable is rethrown as it is.
                        if (message != null && message.contains("Unable to resolve host", false)) {
                            throw NoConnectionException(e)
                        }
                        throw e
                    }
                }
                webUrl
            }
            else -> {
                val downloadFragment = source as DownloadFragment
                val activity = ownerCall as FragmentActivity
                val url = downloads as String
                // The progress dialog is dismissed and its field cleared, while the download
                // dialog is only hidden, so that dialog object stays on the fragment.
                downloadFragment.progressDialog?.dismiss()
                downloadFragment.progressDialog = null
                downloadFragment.dialog?.hide()
                val config: AppConfig = ContentSelectorCache.config
                // An empty ContentSelector stands in when no configured selector matches the URL,
                // so SignInAction never receives null.
                val selectorToUse = MediaUrlUtils.findSelectorForUrl(downloadFragment.contentContext(), config, url)
                    ?: ContentSelector()
                val fragmentManager = activity.supportFragmentManager
                val navigator = downloadFragment.navigator.get() as FragmentNavigator
                val target = WebSignInFragment::class.java.name
                val bundle = Bundle()
                // The sign-in fragment is built by class name through the manager's fragment
                // factory and gets an empty argument bundle.
                val instance = fragmentManager.fragmentFactory.instantiate(activity.classLoader, target)
                instance.setArguments(bundle)
                // SignInAction carries the selector, URL, fragment and activity into the callback
                // that runs once the fragment is pushed.
                navigator.replaceFragment(fragmentManager, instance,
                        onPushed = SignInAction(selectorToUse, url, downloadFragment, activity))
                Unit
            }
        }
    }
}

/** The short-link resolve of kind 4 is ContentScraper.resolveUrl. */
private fun ContentScraper.resolveShortUrl(url: String, selector: ContentSelector, currentTry: Int): String =
    resolveUrl(url, selector, currentTry)
