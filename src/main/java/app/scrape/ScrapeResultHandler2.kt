/*
 * Turns each callback from one scrapper run into zero or more WebViewResult values plus an
 * optional terminal signal for resultEmitter. A payload is either a single media url, resolved
 * through HlsFunction, or a serialized result list that is filtered and normalised item by item.
 * firstResult and hasResults are shared by all callbacks of a run, so later callbacks see titles
 * and results recorded earlier, and the final completion check depends on them.
 */
package app.scrape

import android.net.Uri
import com.code.app.R
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import exceptions.ExternalSource
import exceptions.MediaNotFoundException
import exceptions.SkippableException
import kotlin.jvm.internal.Ref
import logging.RxLogger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handles scrape callback results from a single WebViewScrapper attempt.
 *
 * Transforms raw scraper callback data into WebViewResult objects,
 * applies transformations and passes them to the result emitter.
 */
class ScrapeResultHandler2(
    val parser: ContentParser,
    val dependencies: ScrapeDependencies,
    val url: String,
    val firstResult: Ref.ObjectRef<WebViewResult?>,
    val hasResults: AtomicBoolean,
    val resultEmitter: (WebViewResult?, Throwable?, Boolean) -> Unit
) : Function4<String, String, String?, Boolean, Unit> {

    override fun invoke(
        res: String,
        finalUrl: String,
        extra: String?,
        complete: Boolean
    ) {
        RxLogger.log(url)
        // Built fresh on every callback; results from earlier callbacks survive only through
        // hasResults and firstResult.
        val storedVideos = ArrayList<WebViewResult>()
        var resultError: Throwable? = null

        when {
            // Checked before the url error list, so a restricted payload becomes an ExternalSource
            // error even if finalUrl also matches an error pattern.
            res.contains("manifest_restricted") -> {
                resultError = ExternalSource(res)
            }

            // The normal path runs only when finalUrl contains none of parser.urlErrors; a match
            // falls to the else branch and yields a SkippableException.
            !(parser.urlErrors.any { finalUrl.contains(it) } ?: false) -> {
                // A payload that parses as an http or https url is treated as one media link;
                // anything else, including an IllegalArgumentException here, is read as a JSON
                // result list.
                val scrapeUrl = try {
                    res.toHttpUrlOrNull()
                } catch (e: IllegalArgumentException) {
                    null
                }

                if (scrapeUrl != null) {
                    val result = HlsFunction.resolveVideo(
                        dependencies.context, res, firstResult.element, parser, false
                    )
                    // An empty url in the resolved result means nothing usable was found, so it is
                    // dropped.
                    if (result.url.isNotEmpty()) {
                        result.url = HlsFunction.convertUrl(result.url, parser)
                        if (firstResult.element?.title.isNullOrEmpty()) {
                            firstResult.element = result
                        }
                        // The raw title is kept as parentTitle before dots become spaces, e.g.
                        // "clip.part.2" gives title "clip part 2".
                        result.parentTitle = result.title
                        result.title = result.title?.replace(".", " ")
                        storedVideos.add(result)
                    }
                } else {
                    val res2 = dependencies.dataUtils.deserialize<List<WebViewResult>>(
                        res, WebViewResultListTypeTokenW().type
                    )

                    if (res2 != null) {
                        // Items are changed in place, and info may be swapped for a freshly
                        // resolved result below.
                        for (item in res2) {
                            var info = item
                            try {
                                info.parentTitle = info.title
                                info.title = info.title?.replace(".", " ")

                                if (info.isVideo) {
                                    val uri = info.url.toHttpUrlOrNull()
                                    if (uri != null) {
                                        // The first titled video becomes firstResult; a later item
                                        // can still replace it while its title is empty.
                                        if (firstResult.element == null && !info.title.isNullOrEmpty()
                                        ) {
                                            firstResult.element = info
                                        }

                                        // If streaming - rescrape stream url
                                        if (!info.url.startsWith("blob:")) {
                                            if (info.isLiveStream || info.isMasterPlaylist) {
                                                // A live stream or master playlist without children
                                                // is resolved again from its own url, and the
                                                // returned result replaces info.
                                                if (info.children == null || info.children!!.isEmpty()
                                                ) {
                                                    info = HlsFunction.resolveVideo(
                                                        dependencies.context, info.url, info,
                                                        parser, true
                                                    )
                                                }
                                            }

                                            if (info.url.isNotEmpty()) {
                                                // Apply the parser's url converter patterns
                                                var new = info.url
                                                // Each pair is a regex pattern and replacement
                                                // applied in iteration order, so each pattern sees
                                                // the output of the previous ones.
                                                for ((s, s2) in parser.urlConverter) {
                                                    new = new!!.replace(s.toRegex(), s2)
                                                }
                                                info.url = Uri.parse(new).toString()

                                                if (firstResult.element?.title.isNullOrEmpty()) {
                                                    firstResult.element = info
                                                }
                                                storedVideos.add(info)
                                            }
                                        } else if (!info.title.isNullOrEmpty() &&
                                            firstResult.element != null
                                        ) {
                                            // Blob url: pass the title on to the first result
                                            firstResult.element?.title = info.title

                                            // firstResult itself is emitted only when its own url
                                            // is also a blob url.
                                            if (firstResult.element?.url?.startsWith("blob:") == true) {
                                                storedVideos.add(firstResult.element!!)
                                            }
                                        }
                                    }
                                } else {
                                    // Keep a non-video result if its url or thumbnail is a valid http url
                                    val blobUri =
                                        info.url.toHttpUrlOrNull()
                                    val blobImg =
                                        info.thumb?.toHttpUrlOrNull()
                                    // Non-video items are kept when either their url or their
                                    // thumbnail parses as an http or https url.
                                    if (blobUri != null || blobImg != null) {
                                        storedVideos.add(info)
                                    }
                                }
                            } catch (ex: Throwable) {
                                // A failure in one item is logged and the loop goes on; items
                                // already added stay in storedVideos.
                                RxLogger.logError(ex)
                            }
                        }
                    }
                }
            }

            else -> {
                resultError = SkippableException(
                    dependencies.context.getString(R.string.lbl_unsupported_url)
                        .plus("\n")
                        .plus(url)
                        .plus("\n")
                        .plus("==> \uD83D\uDEAB $finalUrl")
                )
            }
        }

        // Never reset here, so a later complete callback still knows results were emitted earlier.
        if (storedVideos.isNotEmpty()) hasResults.set(true)

        for (video in storedVideos) {
            resultEmitter(video, null, false)
        }

        // An error is always terminal and takes priority over complete; items from this callback
        // were already emitted before it.
        if (resultError != null) {
            resultEmitter(null, resultError, true)
        } else if (complete) {
            // Completion with no results in any callback of the run becomes
            // MediaNotFoundException; otherwise both values are null.
            if (!hasResults.get()) {
                // If the emitter throws on that error, the thrown exception is passed back to it
                // as the terminal error.
                try {
                    resultEmitter(null, MediaNotFoundException("Could not find media file"), true)
                } catch (ex: Throwable) {
                    resultEmitter(null, ex, true)
                }
            } else {
                resultEmitter(null, null, true)
            }
        }
    }
}
