/*
 * Receives each result of a page load, given as raw text, a final URL and a completed flag, and
 * forwards findings to consumer. Raw text that parses as an HTTP URL becomes one WebViewResult.
 * Any other text is deserialized as a list, and every entry with a valid web URL is sent. Findings
 * go to consumer with a null error and false. A closing call with true carries null, a kept error
 * or a not-found exception. hasResult is a field of this object, so it persists across calls and
 * tells completion whether any earlier call found media.
 */
package app.scrape

import android.util.Patterns
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.google.gson.reflect.TypeToken
import com.code.app.R
import exceptions.ExternalSource
import exceptions.SkippableException
import kotlin.jvm.internal.Ref
import logging.RxLogger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File

class MediaUrlResolver(
    @JvmField val parser: ContentParser,
    @JvmField val scraper: ContentScraper,
    @JvmField val pageUrl: String?,
    @JvmField val hasResult: Ref.BooleanRef,
    @JvmField val consumer: Function3<WebViewResult?, Throwable?, Boolean, Unit>
) : Function4<String, String, String?, Boolean, Unit> {
    override fun invoke(res: String, finalUrl: String, title: String?, completed: Boolean) {
        var throwable: Exception? = null
        try {
            val blockedLinks = parser.urlErrors
            // Any final URL containing an entry of parser.urlErrors (case-sensitive) fails with a
            // SkippableException that names the page URL and the final URL.
            if (blockedLinks != null && !blockedLinks.isEmpty()) {
                for (blocked in blockedLinks) {
                    if (finalUrl.contains(blocked, false)) {
                        throw SkippableException(scraper.context.getString(R.string.error_no_media) + "\n" + pageUrl + "\n==> \uD83D\uDEAB " + finalUrl)
                    }
                }
            }
            // Raw text containing this marker fails with an ExternalSource exception that carries
            // the whole text.
            if (res.contains("manifest_restricted", false)) {
                throw ExternalSource(res)
            }
            // Returns null unless the text is an http or https URL; in that case the text is
            // treated as a serialized list instead.
            val httpUrl = res.toHttpUrlOrNull()
            if (httpUrl != null) {
                hasResult.element = true
                val result = WebViewResult().also { it.url = res }
                try {
                    // Type detection is best effort, and on any failure the result is still sent,
                    // only without video flags. For example, "clip.m3u8" becomes a live video
                    // titled "clip.mp4", and "a.mp4" maps to video/mp4 and sets isVideo.
                    val filename = URLUtil.guessFileName(res, null, null)
                    if (filename != null) {
                        if (filename.contains("m3u8", false)) {
                            result.isVideo = true
                            result.isLiveStream = true
                            result.title = filename.replace(".m3u8", ".mp4")
                        } else {
                            val type = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(File(filename).extension)
                            if ((type ?: "").startsWith("video", false)) {
                                result.isVideo = true
                            }
                        }
                    }
                } catch (throwable2: Throwable) {
                    RxLogger.logError(throwable2)
                }
                consumer(result, null, false)
            } else {
                val results = scraper.dataUtils.deserialize<List<WebViewResult>>(
                    res,
                    object : TypeToken<List<WebViewResult?>?>() {}.type
                )
                if (results != null && !results.isEmpty()) {
                    for (result in results) {
                        val validUrl = result.url
                        // Entries with a null, empty or non-web URL are skipped and leave
                        // hasResult unchanged.
                        if (validUrl != null && validUrl.length != 0 && Patterns.WEB_URL.matcher(result.url)
                                .matches()
                        ) {
                            hasResult.element = true
                            // The raw title is kept as parentTitle before its dots become spaces.
                            result.parentTitle = result.title
                            val currentTitle = result.title
                            result.title = if (currentTitle != null) currentTitle.replace(".", " ") else null
                            consumer(result, null, false)
                        }
                    }
                }
            }
        } catch (error: ExternalSource) {
            // Only these two kinds are kept and end the stream below. Other failures are logged
            // and the call goes on.
            throwable = error
        } catch (error: SkippableException) {
            throwable = error
        } catch (error: Throwable) {
            // Other failures are only logged; completion is still reported below
            RxLogger.logError(error)
        }

        // Without a kept error, nothing is sent until completed is true. Then the call reports an
        // error only if no call ever set hasResult.
        if (throwable == null) {
            if (completed) {
                if (!hasResult.element) {
                    // If the consumer throws on the not-found error, it is called once more with
                    // the thrown error.
                    try {
                        consumer(null, Exception("Could not find media file"), true)
                    } catch (exception: Throwable) {
                        consumer(null, exception, true)
                    }
                } else {
                    consumer(null, null, true)
                }
            }
        } else {
            // A kept error is sent as final even when completed is false.
            consumer(null, throwable, true)
        }
    }

}
