/*
 * Handles each message a WebView scrape reports and turns it into calls on a callback that takes a
 * result, an error and a done flag. A message is either a single URL or a JSON list of results.
 * Valid results are emitted, and the shared finished flag is set. When a message marks capture as
 * complete, one final call reports done, with an error if nothing was ever emitted. The
 * constructor chosen fixes the mode: emitter before context gives mode 0, which tidies titles, and
 * context before emitter gives mode 1, which also inspects mp4 and m3u8 links.
 */
package app.scrape

import android.util.Patterns
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.adblock.PageEvent
import com.google.gson.reflect.TypeToken
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import kotlin.jvm.internal.Ref
import logging.RxLogger

class MediaResultHandler : Function4<Any?, Any?, Any?, Any?, Unit> {
    private val kind : Int
    /**
     * Shared with the caller and across calls. Once set true it stays true, and it decides whether
     * the final call reports an error.
     */
    private val finished : Ref.BooleanRef
    private val emitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>
    private val context: Any

    constructor(
        finished : Ref.BooleanRef,
        emitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>,
        context: AppDependencies,
    ) {
        kind = 0
        this.finished = finished
        this.emitter = emitter
        this.context = context
    }

    constructor(
        finished : Ref.BooleanRef,
        context: AppDependencies,
        emitter: Function3<WebViewResult?, Throwable?, Boolean, Unit>,
    ) {
        kind = 1
        this.finished = finished
        this.context = context
        this.emitter = emitter
    }

    /**
     * The arguments arrive untyped and are cast here, so a wrong type throws ClassCastException. A
     * hasCaptured value of true marks the last call of a scrape.
     */
    override fun invoke(responseJson : Any?, html : Any?, pageEvent : Any?, hasCaptured : Any?) {
        val responseJson = responseJson as String
        html as String
        val pageEvent = pageEvent as String?
        val hasCaptured = hasCaptured as Boolean
        // Chooses the branch below: a response that is a whole web URL is treated as a media link,
        // and anything else is parsed as a JSON list.
        val isLink = Patterns.WEB_URL.matcher(responseJson).matches()
        val emitter = emitter

        when (kind) {
            0 -> {
                val context = context as AppDependencies
                val results : List<WebViewResult>?

                // The response is either a media url or a json list of results

                if (isLink) {
                    finished.element = true
                    emitter.invoke(
                        WebViewResult().apply { url = responseJson },
                        null,
                        false
                    )
                } else {
                    // A null result from deserialize skips the loop, but the completion check
                    // below still runs.
                    results = context.dataUtils.deserialize<List<WebViewResult>>(
                        responseJson,
                        object : TypeToken<List<WebViewResult?>?>() {}.type
                    )

                    results?.forEach {
                        // Each item is guarded on its own, so a failing entry is logged without
                        // dropping the rest.
                        try {
                            // The raw title is kept as parentTitle before the dots in the shown
                            // title become spaces.
                            it.parentTitle = it.title
                            it.title = it.title?.replace(".", " ")
                            it.takeIf {
                                !it.url.isNullOrEmpty() && Patterns.WEB_URL.matcher(it.url).matches()
                            }?.run {
                                finished.element = true
                                emitter.invoke(it,null,false)
                            }
                        } catch (e: Throwable) {
                            RxLogger.logError(e)
                        }
                    }
                }

                // Once loading is done, report completion or that no media was found
                if (hasCaptured) {
                    if (!finished.element) {
                        // If the emitter itself throws, it is called once more with that error,
                        // still marked done.
                        try {
                            emitter.invoke(null, IllegalStateException("FBD could not find media file"), true)
                        } catch (e: Throwable) {
                            emitter.invoke(null, e, true)
                        }
                    } else {
                        emitter.invoke(null, null, true)
                    }
                }
            }

            else -> {
                val context = context as AppDependencies
                val results : List<WebViewResult>?

                // The response is either a media url or a json list of results

                if (isLink) {
                    // The flag is set before the results are built, so a link counts as found even
                    // when it yields no emissions, for example a master playlist with no parsable
                    // variants.
                    finished.element = true
                    results = when (pageEvent?.let { PageEvent.fromString(it) }) {
                        PageEvent.LOAD_RESOURCE -> {
                            // The extension of the guessed file name picks the case below; for
                            // example, a URL ending in clip.mp4 gives mp4.
                            val name = URLUtil.guessFileName(responseJson,null,null)
                            when (name?.let(::File)?.extension) {
                                "mp4" -> arrayListOf<WebViewResult>(
                                    WebViewResult().apply {
                                        url = responseJson
                                        isVideo = true
                                        title = name
                                    } )
                                // m3u8 may be a master playlist
                                "m3u8" -> {
                                    // The playlist is downloaded on the calling thread and read
                                    // whole as UTF-8. An I/O error propagates out of invoke.
                                    val response = URL(responseJson).openStream().source().buffer().use { source ->
                                        val output = ByteArrayOutputStream()
                                        output.sink().buffer().use { it.writeAll(source) }
                                        String(output.toByteArray(), Charsets.UTF_8)
                                    }
                                    // Master contains stream quality info
                                    val (isMaster, streams) = if (response.contains("BANDWIDTH")) {
                                        val playlistUrl = URL(responseJson)
                                        val lines = response.lines()
                                        val variants = ArrayList<WebViewResult>()
                                        for (i in lines.indices) {
                                            val line = lines[i]
                                            // I-frame stream lines are skipped, so only the other
                                            // BANDWIDTH lines are taken as variants whose URI sits
                                            // on the next line.
                                            if (line.contains("BANDWIDTH") && !line.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
                                                try {
                                                    // 11 is the length of RESOLUTION=. For example,
                                                    // BANDWIDTH=800000,RESOLUTION=640x360,CODECS=x
                                                    // yields 640x360, and when no comma follows, the
                                                    // value runs to the end of the line. Without the
                                                    // attribute, the resolution is empty.
                                                    val start = line.indexOf("RESOLUTION=") + 11
                                                    var end = line.indexOf(",", start)
                                                    if (end < 0 || end < start) {
                                                        end = line.length
                                                    }
                                                    val resolution = if (line.contains("RESOLUTION=")) line.substring(start, end) else ""
                                                    // The variant URI is read from the next line, and a
                                                    // tag on the last line is skipped.
                                                    var streamUrl = lines.getOrNull(i + 1) ?: continue
                                                    // Relative stream urls are resolved against the playlist folder
                                                    if (!streamUrl.startsWith("http")) {
                                                        val base = playlistUrl.toString()
                                                        streamUrl = base.substring(0, base.lastIndexOf('/') + 1) + streamUrl
                                                    }
                                                    val stream = try {
                                                        URL(streamUrl)
                                                    } catch (e: MalformedURLException) {
                                                        e.printStackTrace()
                                                        null
                                                    }
                                                    // A URL that cannot be parsed drops only that
                                                    // variant.
                                                    if (stream == null) continue
                                                    variants.add(WebViewResult().apply {
                                                        isVideo = true
                                                        this.resolution = resolution
                                                        url = stream.toString()
                                                        title = URLUtil.guessFileName(url, null, null)
                                                    })
                                                } catch (e: NumberFormatException) {
                                                    RxLogger.log(e.message)
                                                }
                                            }
                                        }
                                        Pair(true, variants)
                                    } else Pair(false, ArrayList<WebViewResult>())
                                    if (isMaster)
                                        // Each variant becomes its own emission, carrying its
                                        // resolution.
                                        streams
                                    else
                                        // Not a master playlist
                                        arrayListOf<WebViewResult>().apply {
                                            val m3u8 = WebViewResult().apply {
                                                url = responseJson
                                                title = URLUtil.guessFileName(responseJson,null,null)
                                            }
                                            add(m3u8)
                                        }
                                }
                                else -> arrayListOf<WebViewResult>( WebViewResult().apply {
                                    url = responseJson
                                    title = URLUtil.guessFileName(responseJson,null,null)
                                } )
                            }
                        }

                        else -> arrayListOf<WebViewResult>( WebViewResult().apply {
                            url = responseJson
                            title = URLUtil.guessFileName(responseJson,null,null)
                        } )
                    }

                    // all with a predicate that always returns true walks every element, emitting
                    // each in order. An empty list emits nothing.
                    results?.takeIf { it.isNotEmpty() }?.apply {
                        all {
                            emitter.invoke(it,null,false)
                            true
                        }
                    }

                } else {
                    // Unlike mode 0, titles here are passed on unchanged.
                    results =  context.dataUtils.deserialize<List<WebViewResult>>(
                        responseJson,
                        object : TypeToken<List<WebViewResult?>?>() {}.type
                    )
                    results?.forEach {
                        try {
                            if (it.url.isNotEmpty() && Patterns.WEB_URL.matcher(it.url).matches()) {
                                finished.element = true
                                emitter.invoke(it,null,false)
                            }
                        } catch (e: Throwable) {
                            RxLogger.logError(e)
                        }
                    }
                }

                // Once loading is done, report completion or that no media was found
                if (hasCaptured) {
                    // Follows the same completion rule as mode 0.
                    if (!finished.element) {
                        try {
                            emitter.invoke(null, IllegalStateException("Twitter could not find media file"), true)
                        } catch (e: Throwable) {
                            emitter.invoke(null, e, true)
                        }
                    } else {
                        emitter.invoke(null, null, true)
                    }
                }
            }
        }
    }
}
