package app.interactor

import android.content.SharedPreferences
import app.interactor.hasSignInCookie as hasSignInCookieTop
import app.interactor.saveSignInCookies as saveSignInCookiesTop

/** The sign-in screen's name for the cookie helpers of CookieHelper.kt (nullable config values allowed). */
object CookieHelper {
    @JvmStatic
    fun hasSignInCookie(signInCookiePat: String?, urls: List<String>): Boolean =
        signInCookiePat != null && hasSignInCookieTop(signInCookiePat, ArrayList(urls))

    @JvmStatic
    fun saveSignInCookies(preferences: SharedPreferences, cookieDomains: List<String>?, signInCookiePat: String?): Unit =
        saveSignInCookiesTop(preferences, cookieDomains ?: emptyList(), signInCookiePat ?: "")
}
