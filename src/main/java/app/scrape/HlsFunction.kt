/*
 * Turns a video link into WebViewResult entries, and supplies small RxJava functions for the
 * retry, error and mapping steps around such lookups. resolveVideo picks a path from the URL's
 * extension. For a playlist, fetchPlaylist downloads the text, records #EXT-X-MEDIA groups as it
 * meets them and builds one child result per variant line. extractAttribute, parseStreamLabel and
 * resolveUrl read tag values, build quality labels and make URIs absolute. Each HlsFunction holds
 * only a fixed mode number, which picks a branch in its two apply methods, and the companion keeps
 * one shared instance for each of modes 0 to 12.
 */
package app.scrape

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Size
import android.webkit.URLUtil
import com.code.data.model.twitch.TwitchVideoResponse
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.app.R
import exceptions.ExternalSource
import exceptions.ManifestException
import exceptions.SkippableException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function
import logging.RxLogger
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Objects
import kotlin.math.ceil
import media.MediaRendition

/**
 * The mode is fixed at construction; a mode with no case of its own runs the else branch of each
 * apply.
 */
class HlsFunction(val mode: Int) : Function<Any, Any>, BiFunction<Any, Any, Pair<Int, Throwable>> {

    /**
     * Builds mode 14 whatever the name is; 14 has no case, so both apply methods run their else
     * branch.
     */
    constructor(name: String) : this(14)

    /**
     * Every mode builds the same pair: the second argument cast to Int as the attempt and the
     * first cast to Throwable as the error, so arguments of other types fail with
     * ClassCastException.
     */
    override fun apply(any: Any, integer: Any): Pair<Int, Throwable> {
        return when (this.mode) {
            1 -> Pair(integer as Int, any as Throwable)
            3 -> Pair(integer as Int, any as Throwable)
            5 -> Pair(integer as Int, any as Throwable)
            9 -> Pair(integer as Int, any as Throwable)
            else -> Pair(integer as Int, any as Throwable)
        }
    }

    /**
     * Most modes expect an (attempt, Throwable) pair and return a Flowable that either emits a
     * number or fails with the error; modes 6, 7 and 8 return a plain value instead.
     */
    override fun apply(any: Any): Any {
        when (this.mode) {
            0 -> {
                val pair = any as Pair<*, *>
                RxLogger.log((pair.second as Throwable).message)
                RxLogger.log(Objects.toString(pair.first))
                // An attempt of 1 or less retries with the count unchanged; anything higher ends
                // with the error.
                return if ((pair.first as Number).toInt() <= 1L) Flowable.just((pair.first as Number).toInt().toLong()) else Flowable.error<Any>(pair.second as Throwable)
            }
            // ExternalSource and SkippableException end at once whatever the attempt; other errors
            // are logged and pass when the attempt is 0 or 1, so (1, IOException) emits 1 while
            // (2, IOException) fails with that IOException.
            2 -> {
                val pair = any as Pair<*, *>
                val attempt = (pair.first as Number).toInt()
                val error = pair.second as Throwable
                if (error is ExternalSource || error is SkippableException || attempt > 1L) return Flowable.error<Any>(error)
                RxLogger.logError(error)
                return Flowable.just(attempt.toLong())
            }
            4 -> {
                val pair = any as Pair<*, *>
                val attempt = (pair.first as Number).toInt()
                val error = pair.second as Throwable
                if (error is ExternalSource || error is SkippableException || attempt > 1L) return Flowable.error<Any>(error)
                RxLogger.logError(error)
                return Flowable.just(attempt.toLong())
            }
            // Returns false whatever the input.
            6 -> return java.lang.Boolean.FALSE
            7 -> {
                // Fails with ClassCastException unless the input is a TwitchVideoResponse.
                return (any as TwitchVideoResponse).data
            }
            // A new empty list on each call, whatever the input.
            8 -> return ArrayList<Any>()
            10 -> {
                val pair = any as Pair<*, *>
                RxLogger.logError(pair.second as Throwable)
                RxLogger.log(Objects.toString(pair.first))
                // Unlike modes 0 and 12 this emits the attempt plus one: (0, e) emits 1, (1, e)
                // emits 2, and (2, e) fails with e.
                return if ((pair.first as Number).toInt() <= 1L) Flowable.just((pair.first as Number).toInt() + 1L) else Flowable.error<Any>(pair.second as Throwable)
            }
            12 -> {
                val pair = any as Pair<*, *>
                RxLogger.log((pair.second as Throwable).message)
                RxLogger.log(Objects.toString(pair.first))
                return if ((pair.first as Number).toInt() <= 1L) Flowable.just((pair.first as Number).toInt().toLong()) else Flowable.error<Any>(pair.second as Throwable)
            }
            else -> {
                // Modes 1, 3, 5, 9, 11 and 14 all land here and follow the same rule as mode 2.
                val pair = any as Pair<*, *>
                val attempt = (pair.first as Number).toInt()
                val error = pair.second as Throwable
                if (error is ExternalSource || error is SkippableException || attempt > 1L) return Flowable.error<Any>(error)
                RxLogger.logError(error)
                return Flowable.just(attempt.toLong())
            }
        }
    }

    
    /**
     * These instances hold nothing but their fixed mode, so one of each can be reused across
     * streams.
     */
    companion object {
        val LOGGED_RETRY = HlsFunction(0)
        val ATTEMPT_PAIR = HlsFunction(1)
        val RETRY_UNLESS_RESTRICTED = HlsFunction(2)
        val SECOND_ATTEMPT_PAIR = HlsFunction(3)
        val SECOND_RETRY_UNLESS_RESTRICTED = HlsFunction(4)
        val THIRD_ATTEMPT_PAIR = HlsFunction(5)
        val FALSE_ON_ERROR = HlsFunction(6)
        val VIDEO_DATA = HlsFunction(7)
        val EMPTY_LIST_ON_ERROR = HlsFunction(8)
        val FOURTH_ATTEMPT_PAIR = HlsFunction(9)
        val INCREMENTING_RETRY = HlsFunction(10)
        val THIRD_RETRY_UNLESS_RESTRICTED = HlsFunction(11)
        val SECOND_LOGGED_RETRY = HlsFunction(12)

        // The pair and retry functions the retry handlers of the sources zip and flatMap with.
        val COMBINER = ATTEMPT_PAIR
        val MAPPER = RETRY_UNLESS_RESTRICTED

        // The Twitch step's API response: its data, and an empty list when the call fails.
        val RESPONSE_MAPPER = VIDEO_DATA
        val RESULT_MAPPER = EMPTY_LIST_ON_ERROR

        
        // Returns true with the master result when the playlist lists variants, false otherwise.
        @Throws(ExternalSource::class, ManifestException::class, IOException::class)
        fun fetchPlaylist(context: Context, url: String, webViewResult: WebViewResult?, contentParser: ContentParser): Pair<Boolean, WebViewResult> {
            // The contentParser flag picks the desktop user agent; otherwise the mobile one is
            // filled with the Android release, the device model and the build display id.
            val userAgent = if (contentParser.useUAPC) {
                context.getString(R.string.user_agent_pc)
            } else {
                context.getString(R.string.user_agent, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY)
            }
            // A text that is not a URL throws MalformedURLException, and a non-HTTP scheme fails
            // this cast; resolveVideo's catch takes both.
            val openConnection = URL(url).openConnection() as HttpURLConnection
            openConnection.setRequestProperty("User-Agent", userAgent)
            openConnection.connect()
            // A 403 becomes a typed error; the error body, when the server sent one, is read in
            // full so its text can be checked.
            if (openConnection.responseCode == 403) {
                val errorStream = openConnection.errorStream
                var errorText = ""
                if (errorStream != null) {
                    val buffer = ByteArrayOutputStream()
                    errorStream.source().use { src -> buffer.sink().buffer().use { it.writeAll(src) } }
                    errorText = String(buffer.toByteArray())
                }
                openConnection.disconnect()
                // ExternalSource marks a restricted manifest, which the retry modes that check for
                // it fail on at once instead of retrying; any other 403 becomes ManifestException.
                throw if (errorText.contains("manifest_restricted")) ExternalSource(errorText) else ManifestException(errorText)
            }
            // The whole playlist is read into memory as one string; the use blocks close source
            // and sink even when reading throws.
            val m3u8Content = openConnection.inputStream.source().buffer().use { source ->
                val output = ByteArrayOutputStream()
                output.sink().buffer().use { sink -> sink.writeAll(source) }
                String(output.toByteArray())
            }
            // Without any BANDWIDTH attribute the text is not treated as a master list, and false
            // tells resolveVideo to fall back to a plain entry.
            if (!m3u8Content.contains("BANDWIDTH")) {
                val emptyResult = WebViewResult()
                return Pair(false, emptyResult)
            }
            val masterUrl = URL(url)
            val lines = m3u8Content.lines()
            val items = ArrayList<WebViewResult>()
            val groups = ArrayList<MediaRendition>()
            val lineCount = lines.size
            var lineIndex = 0
            // Groups are recorded as the lines are met, so a variant finds its audio group only
            // when that #EXT-X-MEDIA line comes earlier in the file.
            while (lineIndex < lineCount) {
                val line = lines[lineIndex]
                // I-frame variant lines are skipped even though they also carry BANDWIDTH.
                if (!line.startsWith("#EXT-X-I-FRAME-STREAM-INF") && line.contains("BANDWIDTH")) {
                    try {
                        val label = parseStreamLabel(line)
                        // A missing or non-numeric bandwidth becomes 0 instead of dropping the
                        // variant.
                        val bandwidth = extractAttribute(line, "BANDWIDTH").toLongOrNull() ?: 0L
                        // Without a URI attribute the following line is the stream URI; if the tag
                        // is the last line, the index is out of range and the catch below drops
                        // the variant.
                        val streamUrl = if (line.contains("URI")) extractAttribute(line, "URI") else lines[lineIndex + 1]
                        // Looks up the AUDIO group id among recorded TYPE=AUDIO renditions; no
                        // match leaves selectedGroup null.
                        val selectedGroup = if (!line.contains("AUDIO")) null else extractAttribute(line, "AUDIO").let { groupId ->
                            groups.firstOrNull { item -> item.type == "AUDIO" && item.groupId == groupId }
                        }
                        // A URI that cannot be resolved throws here, so the catch drops just this
                        // variant.
                        val videoRenditionUrl = resolveUrl(streamUrl, masterUrl) ?: throw MalformedURLException(streamUrl)
                        val renditionResult = WebViewResult()
                        renditionResult.isVideo = true
                        renditionResult.isLiveStream = true
                        renditionResult.bandwidth = bandwidth
                        renditionResult.isResolutionVariants = true
                        renditionResult.resolution = label
                        renditionResult.url = videoRenditionUrl.toString()
                        // With no page title, the name Android guesses from the master URL is
                        // used; the .m3u8 to .mp4 swap below then gives, say, show.m3u8 the title
                        // show.mp4.
                        val fallbackTitle = webViewResult?.title ?: URLUtil.guessFileName(masterUrl.toString(), null, null)
                        renditionResult.title = fallbackTitle
                        renditionResult.parentTitle = fallbackTitle
                        val currentTitle = renditionResult.title
                        val downloadTitle: String? = if (currentTitle != null) {
                            currentTitle.replace(".m3u8", ".mp4")
                        } else {
                            ""
                        }
                        renditionResult.title = downloadTitle
                        // "1280x720" parses as width 1280 and height 720. A bare number such as
                        // "720" becomes height 720 with width 0. If parsing fails, width and
                        // height stay unset.
                        // The height ends at the "p" or space before the frame rate ("720p30" -> 720).
                        val resolution = label.substringBefore("p").substringBefore(" ")
                        val videoSize = runCatching {
                            if (resolution.indexOf("x") != -1) Size.parseSize(resolution) else Size(0, Integer.parseInt(resolution))
                        }.getOrNull() 
                        videoSize?.let { size ->
                            renditionResult.width = size.width
                            renditionResult.height = size.height
                        }
                        val mediaUrl = selectedGroup?.let { item -> resolveUrl(item.uri, masterUrl)?.toString() }
                        renditionResult.mediaUrl = mediaUrl
                        // True only when no separate audio URL was found, for example when the
                        // variant names no AUDIO group or its group was not listed before it.
                        renditionResult.regionDownloadable = mediaUrl.isNullOrEmpty()
                        renditionResult.thumb = webViewResult?.thumb
                        items.add(renditionResult)
                    } catch (e: Throwable) {
                        RxLogger.log(e.message)
                    }
                } else if (line.startsWith("#EXT-X-MEDIA")) {
                    val uri = extractAttribute(line, "URI")
                    val type = extractAttribute(line, "TYPE")
                    val groupId = extractAttribute(line, "GROUP-ID")
                    val name = extractAttribute(line, "NAME")
                    // Media lines without TYPE or GROUP-ID are not recorded; URI and NAME may be
                    // empty strings.
                    if (type.isNotEmpty() && groupId.isNotEmpty()) {
                        groups.add(MediaRendition(type, groupId, name, uri))
                    }
                }
                lineIndex++
            }
            val masterResult = WebViewResult()
            masterResult.isVideo = true
            masterResult.isMasterPlaylist = true
            masterResult.isLiveStream = true
            // Without a page result the master counts as downloadable.
            masterResult.regionDownloadable = webViewResult?.regionDownloadable ?: true
            masterResult.url = masterUrl.toString()
            val masterTitle = webViewResult?.title ?: URLUtil.guessFileName(masterResult.url, null, null)
            masterResult.title = masterTitle
            val currentMasterTitle = masterResult.title
            val masterDownloadTitle: String? = if (currentMasterTitle != null) {
                currentMasterTitle.replace(".m3u8", ".mp4")
            } else {
                ""
            }
            masterResult.title = masterDownloadTitle
            masterResult.parentTitle = webViewResult?.parentTitle
            // Holds only the variants that parsed, so it can be empty even though the text had
            // BANDWIDTH.
            masterResult.children = items
            masterResult.thumb = webViewResult?.thumb
            masterResult.duration = webViewResult?.duration ?: 0L
            return Pair(true, masterResult)
        }


        
        /**
         * Failures inside the lookup are caught and logged, then carried in the error field of a
         * fallback result that still points at the converted URL.
         */
        fun resolveVideo(context: Context, url: String, webViewResult: WebViewResult?, contentParser: ContentParser, forcePlaylistResolution: Boolean): WebViewResult {
            val error: Throwable? = try {
                val fileName = URLUtil.guessFileName(url, null, null)
                // forcePlaylistResolution treats any URL as a playlist; otherwise the extension of
                // the guessed file name decides, so .m3u8 is fetched and .mp4 is returned
                // directly.
                val extension = if (forcePlaylistResolution) "m3u8" else fileName?.let { File(it).extension }
                when (extension) {
                    "m3u8" -> {
                        val (isPlaylist, playlistResult) = fetchPlaylist(context, url, webViewResult, contentParser)
                        // A playlist without variants drops through to the fallback with a null
                        // error.
                        if (isPlaylist) return playlistResult
                    }
                    "mp4" -> {
                        val mp4Result = WebViewResult()
                        mp4Result.isVideo = true
                        mp4Result.url = convertUrl(url, contentParser)
                        mp4Result.title = webViewResult?.title ?: fileName
                        return mp4Result
                    }
                }
                // Any other extension also reaches the fallback with no error.
                null
            } catch (e: Throwable) {
                RxLogger.logError(e)
                e
            }
            // Reached by every path that did not return above; a null error means the link was not
            // recognised, a non-null one means the lookup failed.
            val fallbackResult = WebViewResult()
            fallbackResult.error = error
            fallbackResult.isVideo = true
            fallbackResult.url = convertUrl(url, contentParser)
            fallbackResult.title = webViewResult?.title ?: URLUtil.guessFileName(fallbackResult.url, null, null)
            return fallbackResult
        }

        
        /**
         * Each urlConverter key is a regular expression run on the output of the previous
         * replacement, so an earlier rewrite can change what later patterns match; an invalid
         * pattern throws PatternSyntaxException.
         */
        fun convertUrl(url: String, contentParser: ContentParser): String {
            var convertedUrl = url
            for (entry in contentParser.urlConverter.entries) {
                convertedUrl = convertedUrl.replace(Regex(entry.key), entry.value)
            }
            return Uri.parse(convertedUrl).toString()
        }

        
        // Reads the value of ATTR=value from a playlist tag line, without quotes.
        fun extractAttribute(line: String, attr: String): String {
            // For GROUP-ID in TYPE=AUDIO,GROUP-ID="aac",NAME="en", start lands just after the '=',
            // the value ends at the next comma and the quotes are stripped, giving aac; an absent
            // attribute gives an empty string.
            val index = line.indexOf("$attr=")
            if (index == -1) return ""
            val start = index + attr.length + 1
            // With no comma after the value, the value runs to the end of the line.
            val end = line.indexOf(",", start).let { if (it < 0 || it < start) line.length else it }
            return line.substring(start, end).replace("\"", "").replace("'", "")
        }

        
        // Uses the VIDEO attribute when usable, else builds a label such as "720p30" from resolution and frame rate.
        fun parseStreamLabel(line: String): String {
            val resolution = extractAttribute(line, "RESOLUTION")
            val frameRate = extractAttribute(line, "FRAME-RATE")
            val videoQuality = extractAttribute(line, "VIDEO").replace("\"", "")
            // A VIDEO value such as 720p30 wins as is, except chunked, which falls through to the
            // label built from resolution and frame rate.
            if (videoQuality.isNotEmpty() && videoQuality != "chunked") return videoQuality
            return runCatching {
                // Without a frame rate the bare RESOLUTION text is the label, such as 1280x720, or
                // an empty string when that is missing too.
                if (frameRate.isEmpty()) return@runCatching resolution
                // A resolution without an x keeps a trailing space, so 720 at rate 30 gives "720
                // 30", which fetchPlaylist cuts at the space; a frame rate that is not a number
                // throws, and getOrDefault returns the plain resolution.
                val resolutionText = if (resolution.split("x").size >= 2) "${resolution.split("x")[1]}p" else "$resolution "
                resolutionText + ceil(frameRate.toFloat()).toInt()
            }.getOrDefault(resolution)
        }

        
        /**
         * A path starting with http, which includes https, is used as is; any other path is
         * appended after the last slash of the master URL, so v1/index.m3u8 under a/master.m3u8
         * becomes a/v1/index.m3u8.
         */
        fun resolveUrl(path: String, masterUrl: URL): URL? {
            val fullPath = if (path.startsWith("http")) {
                path
            } else {
                val masterPath = masterUrl.toString()
                masterPath.substring(0, masterPath.lastIndexOf('/') + 1) + path
            }
            return try {
                URL(fullPath)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                null
            }
        }
    }
}
