/*
 * Keeps sign-in cookies from the WebView cookie store in SharedPreferences, keyed by URL host.
 * saveSignInCookies copies matching cookie strings in. clearSignInCookies drops those entries for
 * the configured URLs and then wipes the whole cookie store. hasSignInCookie only reads the live
 * store.
 */
package app.interactor

import logging.RxLogger
import android.net.Uri
import android.webkit.CookieManager
import android.content.SharedPreferences
import app.config.ContentSelectorCache

fun clearSignInCookies(storedState: SharedPreferences) {
    val selectorConfig = ContentSelectorCache.config

    val signInCookiesUrls = ArrayList<String>()
    // Each of the six config sections is null-safe at every level, so a missing section adds
    // nothing. With no URLs, no preference entries are removed, but all cookies are still cleared.
    selectorConfig.pis?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }
    selectorConfig.ins?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }
    selectorConfig.fbs?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }
    selectorConfig.tiks?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }
    selectorConfig.tws?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }
    selectorConfig.twchs?.rlgnInfo?.rqLgnCDs?.also { signInCookiesUrls.addAll(it) }

    val cookieManager = CookieManager.getInstance()
    val editor = storedState.edit()
    for (url in signInCookiesUrls) {
        // Keyed by host, the same key saveSignInCookies writes, so every URL of one host removes
        // that one entry.
        editor.remove(Uri.parse(url).host)
    }
    editor.commit()

    // Removes every WebView cookie, not only sign-in ones, after the preference removals are
    // committed.
    cookieManager.removeAllCookies(null)
}

fun saveSignInCookies(preferences: SharedPreferences, cookieDomains: List<String>, signInCookiePat: String) {
    val cookieManager = CookieManager.getInstance()
    val regexPattern = Regex(signInCookiePat)

    val editor = preferences.edit()
    for (url in cookieDomains) {
        val cookie = cookieManager.getCookie(url)
        // containsMatchIn only needs the pattern to match part of the cookie header string. Two
        // URLs with the same host write one key, and the later match wins.
        if (!cookie.isNullOrEmpty() && regexPattern.containsMatchIn(cookie)) {
            editor.putString(Uri.parse(url).host, cookie)
        }
    }
    editor.commit()
}

fun hasSignInCookie(signInCookiePat: String, urls: ArrayList<String>): Boolean {
    return try {
        val cookieManager = CookieManager.getInstance()
        val regexPattern = Regex(signInCookiePat)

        urls.any { url ->
            val cookie = cookieManager.getCookie(url)
            !cookie.isNullOrEmpty() && regexPattern.containsMatchIn(cookie)
        }
    } catch (e: Throwable) {
        RxLogger.logError(e)
        false
    }
}
