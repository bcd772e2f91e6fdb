/*
 * Turns each scrapper callback into calls on a result emitter. The callback supplies a raw results
 * string, the response url, the requested url and a fallback flag. Whichever constructor ran sets
 * mode, which picks handleResult or viewModelResultHandle and decides how the untyped fields are
 * cast back. Both paths read a results string that parses as an http url as one media link, and
 * anything else as a JSON list of WebViewResult. Each usable entry is emitted with the last flag
 * false; on a fallback callback, a closing call with the flag true carries an error or nothing.
 */
package app.scrape

import android.net.Uri
import com.code.app.R
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.google.gson.reflect.TypeToken
import exceptions.ExternalSource
import exceptions.ManifestException
import exceptions.NotDownloadableException
import exceptions.SkippableException
import kotlin.jvm.internal.Ref
import logging.RxLogger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.concurrent.atomic.AtomicBoolean

internal class ScrapeResultHandler : Function4<String, String, String, Boolean, Unit> {

    /**
     * 0 means the ScrapeJob constructor ran and 1 means the session constructor ran; invoke sends
     * every value other than 0 to the session path.
     */
    private val mode: Int
    private val owner: Any
    /**
     * Holds the job url as a String in mode 0, and the found-media Ref.BooleanRef in mode 1.
     */
    private val urlOrFound: Any
    private val parser: ContentParser
    /**
     * Holds a ContentSelector in mode 0, and the Ref.ObjectRef that records a not-found response
     * url in mode 1.
     */
    private val selectorOrErrorUrl: Any
    /**
     * Holds an AtomicBoolean in mode 0, and the pageNotFound Ref.BooleanRef in mode 1.
     */
    private val foundFlag: Any
    private val resultRef: Ref.ObjectRef<WebViewResult?>
    private val resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>

    // Variant used by ScrapeJob
    constructor(
        host: ServiceFactory,
        url: String,
        parser: ContentParser,
        resultRef: Ref.ObjectRef<WebViewResult?>,
        selector: ContentSelector,
        foundMedia: AtomicBoolean,
        resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>,
    ) {
        // The casts in invoke and handleResult depend on this slot layout, so changing what a
        // field holds here means changing those casts too.
        mode = 0
        owner = host
        urlOrFound = url
        this.parser = parser
        this.resultRef = resultRef
        selectorOrErrorUrl = selector
        foundFlag = foundMedia
        this.resultEmitter = resultEmitter
    }

    // Variant used by a TwitchWebSession
    constructor(
        viewModel: TwitchWebSession,
        resultRef: Ref.ObjectRef<WebViewResult?>,
        parser: ContentParser,
        foundMedia: Ref.BooleanRef,
        resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>,
        errorUrl: Ref.ObjectRef<String?>,
        pageNotFound: Ref.BooleanRef,
    ) {
        // Reuses the same slots for other types: found-media goes into urlOrFound, errorUrl into
        // the selector slot and pageNotFound into foundFlag.
        mode = 1
        owner = viewModel
        urlOrFound = foundMedia
        this.parser = parser
        this.resultRef = resultRef
        selectorOrErrorUrl = errorUrl
        foundFlag = pageNotFound
        this.resultEmitter = resultEmitter
    }

    override fun invoke(
        results: String,
        finalUrl: String,
        originalUrl: String,
        isFallback: Boolean,
    ) {
        // In mode 0 the job's own url is passed as finalUrl, and the scrapper's finalUrl argument
        // becomes responseUrl.
        when (mode) {
            0 -> handleResult(
                state = owner as ServiceFactory,
                finalUrl = urlOrFound as String,
                results = results,
                responseUrl = finalUrl,
                isFallback = isFallback,
            )
            else -> viewModelResultHandle(
                viewModel = owner as TwitchWebSession,
                parser = parser,
                foundMedia = urlOrFound as Ref.BooleanRef,
                resultRef = resultRef,
                resultEmitter = resultEmitter,
                results = results,
                responseUrl = finalUrl,
                isFallback = isFallback,
                errorUrl = selectorOrErrorUrl as Ref.ObjectRef<String?>,
                pageNotFound = foundFlag as Ref.BooleanRef,
            )
        }
    }

    private fun handleResult(
        state: ServiceFactory,
        finalUrl: String,
        results: String,
        responseUrl: String,
        isFallback: Boolean,
    ) {
        // These casts hold only in mode 0.
        val selector = selectorOrErrorUrl as ContentSelector
        val foundMedia = foundFlag as AtomicBoolean
        // Results are collected first and emitted after parsing, so foundMedia is set before any
        // result reaches the emitter.
        val valid = mutableListOf<WebViewResult>()
        RxLogger.log(finalUrl)
        // When an error is found, no parsing happens and the error alone is emitted further down.
        val actualError = getActualError(state, finalUrl, results, responseUrl)

        if (actualError == null) {
            if (results.toHttpUrlOrNull() != null) {
                // The page answered with a single media url
                val result = HlsFunction.resolveVideo(state.context, results, resultRef.element, parser, false)
                if (result.url.length > 0) {
                    result.url = HlsFunction.convertUrl(result.url, parser)
                    // With useIdTit set, a non-empty id on the first stored result becomes the
                    // title. Otherwise dots become spaces, so "my.clip.mp4" turns into "my clip
                    // mp4".
                    if (selector.useIdTit) {
                        val id = resultRef.element?.id
                        if (id != null && id.length != 0) {
                            result.title = resultRef.element?.id
                        } else {
                            result.title = result.title?.replace(".", " ")
                        }
                    } else {
                        result.title = result.title?.replace(".", " ")
                    }
                    valid.add(result)
                }
            } else {
                // The page answered with a JSON list of results
                val type = object : TypeToken<List<WebViewResult>>() {}.type
                // A null from deserialize leaves valid empty, so only the closing logic below
                // runs.
                val items: List<WebViewResult>? = state.dataUtils.deserialize(results, type)
                if (items != null) {
                    for (r in items) {
                        try {
                            // parentTitle keeps the title as it was, before dots are replaced.
                            r.parentTitle = r.title
                            r.title = r.title?.replace(".", " ")
                            if (!r.isVideo) {
                                // Non-video entries are kept when the url or the thumbnail is a valid http url
                                if (r.url.toHttpUrlOrNull() == null && r.thumb?.toHttpUrlOrNull() == null) continue
                                valid.add(r)
                                continue
                            }
                            if (r.url.toHttpUrlOrNull() == null) continue
                            // The first video entry with a non-empty title becomes the stored
                            // first result, which later blob entries and title checks refer to.
                            if (resultRef.element == null) {
                                val title = r.title
                                if (title != null && title.length != 0) {
                                    resultRef.element = r
                                }
                            }
                            var item = r
                            // A blob entry is never emitted for itself. It only copies its
                            // non-empty title onto the stored first result, and that result is
                            // added only when its own url is also a blob url.
                            if (item.url.startsWith("blob:")) {
                                // A blob entry only lends its title to the first result
                                val title = item.title
                                if (title == null || title.length == 0) continue
                                val first = resultRef.element ?: continue
                                first.title = item.title
                                val firstUrl = resultRef.element?.url ?: continue
                                if (firstUrl.startsWith("blob:")) {
                                    valid.add(resultRef.element as WebViewResult)
                                }
                                continue
                            }
                            // Live or master playlists that carry no children are resolved through
                            // HlsFunction with the last argument true, which may replace the
                            // entry.
                            if (item.isLiveStream || item.isMasterPlaylist) {
                                if (item.children.isNullOrEmpty()) {
                                    item = HlsFunction.resolveVideo(state.context, item.url, item, parser, true)
                                }
                            }
                            // Entries whose url is empty after resolving are dropped.
                            if (item.url.length > 0) {
                                item.url = convertUrl(item.url, parser)
                                // The stored first result is replaced whenever its title is null
                                // or empty, so a titled result takes its place.
                                val title = resultRef.element?.title
                                if (title == null || title.length == 0) {
                                    resultRef.element = item
                                }
                                valid.add(item)
                            }
                        } catch (t: Throwable) {
                            RxLogger.logError(t)
                        }
                    }
                }
            }
        }

        // foundMedia is only ever set to true here and never cleared, so media found in an earlier
        // callback still counts at a later fallback.
        if (valid.isNotEmpty()) {
            foundMedia.set(true)
        }

        for (result in valid) {
            resultEmitter(result, null, false)
        }

        // An error is emitted as the closing call whether or not this is the fallback callback.
        if (actualError != null) {
            resultEmitter(null, actualError, true)
        } else if (isFallback) {
            if (!foundMedia.get()) {
                try {
                    // If the emitter throws on this call, it is called again with the thrown
                    // error.
                    resultEmitter(null, ManifestException("Could not find media file"), true)
                } catch (t: Throwable) {
                    resultEmitter(null, t, true)
                }
            } else {
                resultEmitter(null, null, true)
            }
        }
    }

    /**
     * Unlike handleResult, this path emits each result at once, has no isVideo filter and no dot
     * replacement, resolves any live stream with no base result, and keeps a parsing failure to
     * use in the fallback message.
     */
    private fun viewModelResultHandle(
        viewModel: TwitchWebSession,
        parser: ContentParser,
        foundMedia: Ref.BooleanRef,
        resultRef: Ref.ObjectRef<WebViewResult?>,
        resultEmitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>,
        results: String,
        responseUrl: String,
        isFallback: Boolean,
        errorUrl: Ref.ObjectRef<String?>,
        pageNotFound: Ref.BooleanRef,
    ) {
        var error: Throwable? = null
        try {
            if (results.toHttpUrlOrNull() != null) {
                val result = HlsFunction.resolveVideo(
                    viewModel.context,
                    results,
                    resultRef.element,
                    parser,
                    false,
                )
                if (result.url.length > 0) {
                    result.url = HlsFunction.convertUrl(result.url, parser)
                    // Found-media is set before emitting, so the flag already holds when the
                    // emitter runs.
                    foundMedia.element = true
                    val title = resultRef.element?.title
                    if (title == null || title.length == 0) {
                        resultRef.element = result
                    }
                    resultEmitter(result, null, false)
                }
            } else {
                val type = object : TypeToken<List<WebViewResult>>() {}.type
                val items: List<WebViewResult>? = viewModel.dataUtils.deserialize(results, type)
                if (items != null) {
                    for (r in items) {
                        try {
                            if (r.url.toHttpUrlOrNull() == null) continue
                            if (resultRef.element == null) {
                                val title = r.title
                                if (title != null && title.length != 0) {
                                    resultRef.element = r
                                }
                            }
                            var item = r
                            if (item.url.startsWith("blob:")) {
                                // A blob entry only lends its title to the first result
                                val title = item.title
                                // A null title skips the entry the same way an empty title does.
                                if (title != null) {
                                    if (title.length == 0) continue
                                    val first = resultRef.element
                                    if (first != null) {
                                        first.title = item.title
                                        val firstUrl = resultRef.element?.url
                                        if (firstUrl != null && firstUrl.startsWith("blob:")) {
                                            foundMedia.element = true
                                            resultEmitter(resultRef.element, null, false)
                                        }
                                    }
                                }
                                continue
                            }
                            // Here live streams are always resolved, whether or not they have
                            // children, and master playlists are not resolved.
                            if (item.isLiveStream) {
                                item = HlsFunction.resolveVideo(
                                    viewModel.context,
                                    item.url,
                                    null,
                                    parser,
                                    true,
                                )
                            }
                            if (item.url.length <= 0) continue
                            item.url = convertUrl(item.url, parser)
                            foundMedia.element = true
                            val title = resultRef.element?.title
                            if (title == null || title.length == 0) {
                                resultRef.element = item
                            }
                            resultEmitter(item, null, false)
                        } catch (t: Throwable) {
                            RxLogger.logError(t)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Only a failure outside the per-entry catch lands here; it becomes the cause of the
            // fallback exception.
            error = t
            RxLogger.logError(t)
        }

        var isNotFound = false
        // A response url that contains any urlErrors entry counts as not found, and that url is
        // kept in errorUrl for later messages.
        val notFoundUrls = parser.urlErrors
        if (notFoundUrls != null && notFoundUrls.isNotEmpty()) {
            for (notFound in notFoundUrls) {
                if (responseUrl.contains(notFound)) {
                    isNotFound = true
                    break
                }
            }
        }
        if (isNotFound) {
            errorUrl.element = responseUrl
        }

        // pageNotFound is sticky. Once a callback sets it, it stays true even if later callbacks
        // show no marker.
        val pageNotFoundResult = pageNotFound.element || isNotFound ||
            results.contains("page-not-found__browse-channels-button") ||
            results.contains("This clip is no longer available")
        pageNotFound.element = pageNotFoundResult

        if (isFallback) {
            if (!foundMedia.element) {
                try {
                    // The message uses the url recorded by an earlier callback when there is one,
                    // else the current response url.
                    val exception = if (pageNotFoundResult) {
                        ManifestException("Page not found\n${errorUrl.element ?: responseUrl}")
                    } else {
                        Exception("TwitchService could not find media file", error)
                    }
                    resultEmitter(null, exception, true)
                } catch (t: Throwable) {
                    resultEmitter(null, t, true)
                }
            } else {
                resultEmitter(null, null, true)
            }
        }
    }

    /**
     * The checks run in a fixed order. Restricted or login markers give ExternalSource with the
     * raw results, then come content not found and not downloadable. Last, a response url
     * containing any urlErrors entry, for example "/404", gives a SkippableException. Otherwise
     * the result is null.
     */
    private fun getActualError(
        context: ServiceFactory,
        finalUrl: String,
        results: String,
        responseUrl: String,
    ): Exception? {
        return if (!results.contains("manifest_restricted") && !results.contains("resource_login_required")) {
            if (results.contains("social_content_not_found")) {
                ManifestException(
                    "${context.context.getString(R.string.media_not_found)}\n" +
                        "$finalUrl\n==> \uD83D\uDEAB $responseUrl",
                )
            } else if (results.contains("social_content_type_not_downloadable")) {
                NotDownloadableException(responseUrl)
            } else {
                val notFoundUrls = parser.urlErrors
                if (notFoundUrls != null && notFoundUrls.isNotEmpty()) {
                    if (notFoundUrls.any { responseUrl.contains(it) }) {
                        SkippableException(
                            "${context.context.getString(R.string.media_not_found)}\n" +
                                "$finalUrl\n==> \uD83D\uDEAB $responseUrl",
                        )
                    } else null
                } else null
            }
        } else {
            ExternalSource(results)
        }
    }

    private fun convertUrl(url: String, parser: ContentParser): String {
        var result = url
        // Entries are applied in iteration order, each to the output of the one before, as regex
        // and replacement. A replacement may use group references, and an entry "\?.*$" to ""
        // turns "a.m3u8?t=1" into "a.m3u8".
        for ((key, value) in parser.urlConverter) {
            val newValue = value
            result = Regex(key).replace(result, newValue)
        }
        // The result goes through Uri.parse and back to a string before it is returned.
        return Uri.parse(result).toString()
    }
}
