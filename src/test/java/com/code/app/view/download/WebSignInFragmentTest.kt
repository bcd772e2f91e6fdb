/*
 * Tests the sign-in flow for a site that requires login. A login-requiring config goes into
 * ContentSelectorCache. The download dialog's promptSignIn then shows a confirm dialog, and its
 * positive button opens WebSignInFragment. The test plays the web page's part: it sets a cookie in
 * CookieManager and fires onPageCommitVisible itself. It then checks the cookie match, the
 * host-keyed preference the fragment stores and the fragment's removal, and that
 * clearSignInCookies undoes the preference and the cookie. The @After puts an empty AppConfig
 * back, so this login config does not carry into other tests.
 */
package com.code.app.view.download

import android.content.DialogInterface
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.config.ContentSelectorCache
import app.interactor.CookieHelper
import app.interactor.clearSignInCookies
import com.bumptech.glide.MediaUrlUtils.Companion.getDiComponent
import com.code.app.AppRunner
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A site that needs login: the download dialog offers sign-in, the page saves the site's cookies and closes. */
@RunWith(AppRunner::class)
class WebSignInFragmentTest {
    private val site = "https://www.instagram.com/"
    private val login = RequireLoginInfo().apply {
        // The test only compares this with lastLoadedUrl, which Robolectric's WebView shadow
        // records without fetching anything.
        rqLgnUrl = "http://127.0.0.1:9/accounts/login/"
        rqLgnRdUrl = site
        rqLgnCDs = listOf(site)
        // A regex, not a literal: a cookie counts only when its text matches, so
        // "sessionid=abc123" counts and "csrftoken=x" does not.
        rqLgnCSgdIPat = "sessionid=\\w+"
    }

    @After
    fun reset() {
        ContentSelectorCache.config = AppConfig()
    }

    @Test
    fun signInPageSavesTheSiteCookiesAndCloses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The site's config as the remote config load hands it over.
        ContentSelectorCache.config = AppConfig().apply { ins = ContentSelector().apply { rlgnInfo = login } }
        val dialog = activity.getDiComponent()!!.downloadFragment()
        dialog.show(activity, null, null)
        // The URL is a post under the site root. The dialog this queues appears only after the
        // main looper idles.
        dialog.promptSignIn(site + "p/abc/")
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val page = activity.supportFragmentManager.findFragmentById(R.id.root_web_sign_in) as WebSignInFragment
        val web = page.binding.webView as WebView
        // No session cookie exists yet, so the later true result can only come from the cookie
        // this test sets.
        assertEquals(login.rqLgnUrl, shadowOf(web).lastLoadedUrl)
        assertFalse(CookieHelper.hasSignInCookie(login.rqLgnCSgdIPat, listOf(site)))

        // The host's part: the page after login shows with the site's cookies set.
        CookieManager.getInstance().setCookie(site, "sessionid=abc123")
        // The shadow WebView never navigates, so the commit of the redirect page (rqLgnRdUrl) is
        // fired by hand. This callback is what makes the fragment read and store the cookies.
        shadowOf(web).webViewClient.onPageCommitVisible(web, site)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(CookieHelper.hasSignInCookie(login.rqLgnCSgdIPat, listOf(site)))
        // The raw cookie string is stored under the site's host, with no scheme or path.
        assertEquals("sessionid=abc123", page.preferences.getString("www.instagram.com", null))
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.root_web_sign_in))

        // Clearing must remove both the stored preference and the live cookie, as the two asserts
        // below check.
        clearSignInCookies(page.preferences)
        assertNull(page.preferences.getString("www.instagram.com", null))
        assertFalse(CookieHelper.hasSignInCookie(login.rqLgnCSgdIPat, listOf(site)))
    }

    @Test
    fun cookiesCountOnlyWhenTheirTextMatchesThePattern() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie(site, "csrftoken=x")
        // Only csrftoken is set, which the pattern does not match.
        assertFalse(CookieHelper.hasSignInCookie("sessionid=\\w+", listOf(site)))
        assertFalse(CookieHelper.hasSignInCookie(null, listOf(site)))
        // A null pattern and an invalid regex "(" both give false rather than throwing.
        assertFalse(CookieHelper.hasSignInCookie("(", listOf(site)))
        cookies.setCookie("https://other.example.com/", "sessionid=1")
        // Every listed site is checked, so a match on the second URL alone is enough.
        assertTrue(CookieHelper.hasSignInCookie("sessionid=\\w+", listOf(site, "https://other.example.com/")))
    }
}
