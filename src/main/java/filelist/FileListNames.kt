package filelist

import app.list.ListViewHolder
import app.playback.HlsDownloadFunction
import com.code.app.downloader.model.FileInfo

/** First-commit (Java-style) names the file-list dialog uses. */
fun ListViewHolder.position(): Int = bindingAdapterPosition

val app.config.ContentSelectorCache.Companion.appConfig: com.code.domain.app.model.AppConfig
    get() = app.config.ContentSelectorCache.config

fun FileInfo.getValidateMessage(): String? = validateMessage
fun FileInfo.isMasterFile(): Boolean = isMasterFile
fun FileInfo.getRegionLength(): Long = regionLength
fun FileInfo.getRegionStart(): Long = regionStart
fun FileInfo.getRegionEnd(): Long = regionEnd
fun FileInfo.setRegionStart(value: Long) { regionStart = value }
fun FileInfo.setRegionEnd(value: Long) { regionEnd = value }

/** Regex replacement through a HlsDownloadFunction (kind 5 maps each match to its replacement text). */
fun Regex.replace(input: CharSequence, transform: HlsDownloadFunction): String =
    replace(input) { transform(it) as CharSequence }
