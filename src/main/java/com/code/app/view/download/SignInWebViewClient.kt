/*
 * Fetches WebView sign-in traffic itself through HttpURLConnection, so it can set its own
 * User-Agent, Referer and cookies. URLs that do not start with the fixed prefix get Origin and
 * Referer set, and a 2xx answer gets a permissive Access-Control-Allow-Origin header. Other URLs
 * copy the WebView's headers and CookieManager cookies. Every navigation is loaded in the same
 * view, and onPageCommitVisible checks for sign-in cookies described by fragment.loginInfo and,
 * when they are found, saves them and calls N while the fragment is still attached.
 */
package com.code.app.view.download

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.interactor.CookieHelper
import io.reactivex.rxjava3.internal.operators.observable.a_2
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SignInWebViewClient(
	@JvmField val fragment: WebSignInFragment,
	@JvmField val userAgent: String
) : WebViewClient() {
	override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
		val url = request.url.toString()

		a_2.g()
		a_2.g()

		if (!url.startsWith("https://www.")) {
			a_2.u()
			try {
				val connection = URL(url).openConnection() as HttpURLConnection
				connection.requestMethod = request.method

				connection.setRequestProperty("User-Agent", userAgent)
				connection.setRequestProperty("Referer", "https://www.")
				connection.setRequestProperty("Origin", "https://www.")

				// In this branch only Accept and Accept-Language are copied; cookies and other
				// WebView headers are not sent.
				request.requestHeaders["Accept"]?.let { connection.setRequestProperty("Accept", it) }
				request.requestHeaders["Accept-Language"]?.let { connection.setRequestProperty("Accept-Language", it) }

				val responseCode = connection.responseCode

				if (responseCode in 200..299) {
					val `is` = connection.inputStream
					// An absent content type defaults to application/javascript; e.g. text/html;
					// charset="utf-8" yields type text/html and encoding utf-8, and a value
					// without charset gives UTF-8.
					val contentType = connection.contentType ?: "application/javascript"
					val responseType = contentType.substringBefore(';').trim()
					val responseEncoding = contentType.substringAfter("charset=", "UTF-8").substringBefore(';').trim().trim('"')
					val headers = mutableMapOf<String, String>()
					headers["Access-Control-Allow-Origin"] = "https://www." // Override CORS & return the response

					a_2.u()
					return WebResourceResponse(responseType, responseEncoding, responseCode, connection.responseMessage ?: "OK", headers, `is`)
				} else {
					a_2.r()
					// A non-2xx answer is returned with null MIME type and encoding and the error
					// stream as its body.
					return WebResourceResponse(null, null, connection.errorStream)
				}
			} catch (e: Exception) {
				a_2.t()
				// Returning null lets the WebView load the request itself.
				return null
			}
		}

		try {
			val connection = URL(url).openConnection() as HttpURLConnection

			// Request headers are copied only when X-Requested-With is present, and both that
			// header and X-App-Client are left out.
			if (request.requestHeaders.containsKey("X-Requested-With")) {
				for (headerEntry in request.requestHeaders.entries) {
					if (!headerEntry.key.equals("X-Requested-With", ignoreCase = true) && !headerEntry.key.equals("X-App-Client", ignoreCase = true)) {
						connection.setRequestProperty(headerEntry.key, headerEntry.value)
					}
				}
			}

			connection.setRequestProperty("Referer", "https://www.")
			connection.setRequestProperty("User-Agent", userAgent)

			val cookieString = CookieManager.getInstance().getCookie(url)

			if (cookieString != null) {
				connection.setRequestProperty("Cookie", cookieString)
			}

			// For status 400 and above HttpURLConnection throws IOException here, so such requests
			// end in the catch and return null.
			val responseData = connection.inputStream
			val responseType = connection.contentType?.substringBefore(';')?.trim()
			// Unlike the first branch, a missing charset gives a null encoding rather than UTF-8.
			val responseEncoding = connection.contentType?.substringAfter("charset=", "")?.substringBefore(';')?.trim()?.trim('"')?.ifEmpty { null }

			return WebResourceResponse(responseType, responseEncoding, responseData)
		} catch (e: IOException) {
			a_2.q()
		}

		return null
	}

	override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
		val url = request.url.toString()

		// Every navigation is loaded in this same view, and returning true stops the WebView from
		// handling it again.
		view.loadUrl(url)
		return true
	}

	override fun onPageFinished(view: WebView, url: String) {
	}

	override fun onPageCommitVisible(view: WebView, url: String) {
		val signInFragment = fragment
		val info = signInFragment.loginInfo

		if (info != null) {
			// The cookie check covers the committed page URL plus every domain listed in rqLgnCDs.
			val cookieDomainList: MutableList<String> = arrayListOf(url)
			cookieDomainList.addAll(info.rqLgnCDs)

			if (CookieHelper.hasSignInCookie(info.rqLgnCSgdIPat, cookieDomainList)) {
                val loginInfo = signInFragment.loginInfo
                if (loginInfo != null) {
                    CookieHelper.saveSignInCookies(signInFragment.preferences, loginInfo.rqLgnCDs, loginInfo.rqLgnCSgdIPat)
                }

                // N is called only while the fragment is not being removed, not detached and its
                // state not yet saved.
                if (!signInFragment.isRemoving && !signInFragment.isDetached && !signInFragment.isStateSaved) {
                    val fragmentManager = signInFragment.fragmentManager
                    fragmentManager?.N()
                }
            }
        }
    }
}
