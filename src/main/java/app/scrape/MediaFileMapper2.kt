/*
 * Turns a WebViewResult into a MediaFile by rewriting its URL and copying the remaining fields
 * across. Each regex entry of the parser's urlConverter is applied to the URL in turn, then the
 * bytestart and byteend query parameters are removed. The class serves as an RxJava mapping
 * function.
 */
package app.scrape

import android.net.Uri
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.Dimensions
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.functions.Function

class MediaFileMapper2(
    private val  owner : AppDependencies,
    private val parser: ContentParser,
) : Function<WebViewResult,MediaFile> {

    override fun apply(result : WebViewResult): MediaFile {

        val file = MediaFile.forUrl(
            with(parser.urlConverter.entries) {
              // Replacements run in map iteration order, each on the output of the previous one,
              // so a later pattern can match text an earlier one produced.
              fold(result.url , { sum, next -> sum.replace(Regex(next.key), next.value) }) // apply common Regex
            }.let {
              with(Uri.parse(it)) {
                  val excluded = arrayOf(
                      "bytestart",
                      "byteend",
                  )
                  // remove the byte range parameters from the url query
                  buildUpon().clearQuery().apply {
                      // Names and values come from the original parsed Uri, not from the builder,
                      // because clearQuery empties only the builder. For example,
                      // ?bytestart=0&byteend=99&id=5 becomes ?id=5. A repeated parameter keeps
                      // only its first value.
                      queryParameterNames.toMutableSet().run {
                          removeAll(excluded.toSet())
                          forEach {
                              appendQueryParameter(it,getQueryParameter(it))
                          }
                      }
                  }.build()
              }
            }.toString(),
            result.thumb,
        )
        file.title = (result.title?.replace(".", " ") ?: "")
        file.isVideo = result.isVideo
        file.isAudio = result.isAudio
        file.description = result.description
        file.resolution = result.resolution
        // A width or height of 0 is treated as unknown, and dimensions stay unset.
        if (result.width != 0 && result.height != 0) file.dimensions = Dimensions(result.width, result.height)

        return file
    }
}
