/*
 * Maps a scraped response to a downloadable MediaFile or, for any kind other than 1, finishes the
 * dialog step that follows a rewarded ad. For kind 1 the post id is taken from the URL, a pin is
 * looked up in the response in a fixed fallback order, and the pin becomes either a parent file
 * with children for carousels and story pages or a single file. A missing id or pin is reported
 * through ReportManager and then thrown. The five constructor values are untyped and cast per
 * branch, so their order and types must match the kind.
 */
package app.download

import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import app.mirevel.RewardedAdHolder
import app.playback.HlsDownloadFunction
import app.scrape.ContentScraper
import app.support.StorageUtils
import app.webview.mapper.PinterestMediaMapper
import com.code.app.view.main.report.ReportManager
import com.code.app.view.main.reward.RewardManager
import com.code.data.model.pinterest.PinPageResourceData
import com.code.data.model.pinterest.PinterestPin
import com.code.data.model.pinterest.PinterestResponse
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import dialog.DialogHelper
import logging.RxLogger
import java.util.concurrent.atomic.AtomicBoolean

/** Kind 1 maps a Pinterest response to the pin's MediaFile; kind 2 finishes a rewarded-ad load (kind 0, a Fetch2 call, is in PinMediaLoader.library.kt). */
class PinMediaLoader(val source: Any?, val downloads: Any?, val flags: Any?, val videoFileSizeCache: Any?, val onFailureCallback: Any?, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (this.kind) {
            1 -> {
                val scraper = source as ContentScraper
                val url = downloads as String
                val selector = flags as ContentSelector
                val sourceUrl = videoFileSizeCache as String
                val response = onFailureCallback as PinterestResponse
                // A null or empty id fails at the end of this branch with the 'Could not get Pin
                // id' report and exception.
                val pinId = ContentScraper.extractPostId(url, selector)
                if (pinId != null && pinId.length != 0) {
                    // Lookup order is the pins map keyed by the id, then the data of the first pin
                    // page resource, then the resource responses; the two fallbacks do not check
                    // the id.
                    var pin: PinterestPin? = response.pins?.get(pinId)
                    if (pin == null) {
                        val pageResource = response.resources?.data?.pinPageResource?.values
                            ?.let { it.firstOrNull() as PinPageResourceData? }
                        if (pageResource?.data != null) {
                            pin = pageResource.data
                        } else {
                            val resourceResponses = response.resourceResponses
                            if (resourceResponses != null) {
                                // The last "PinResource" response wins
                                for (resourceResponse in resourceResponses) {
                                    if (resourceResponse.name == "PinResource") {
                                        pin = resourceResponse.response?.data
                                    }
                                }
                            }
                        }
                    }
                    if (pin != null) {
                        val mapper = scraper.mapper
                        val file: MediaFile
                        // A carousel takes precedence over story data, and a pin with neither is
                        // mapped as one file with no children.
                        if (pin.carousel != null) {
                            file = PinterestMediaMapper.pinToMediaFile(pin)
                            val children = ArrayList<MediaFile>()
                            val carousel = pin.carousel
                            if (carousel != null) {
                                val carouselSlots = carousel.carouselSlots
                                if (carouselSlots != null) {
                                    for (slot in carouselSlots) {
                                        // Each slot goes through the same mapper call used for
                                        // single pins and is merged into the child list through
                                        // mergeMediaFile.
                                        PinterestMediaMapper.mergeMediaFile(children, mapper.pinToDownloadFile(slot))
                                    }
                                }
                            }
                            for (child in children) {
                                // The title comes from the media URL, falling back to the
                                // thumbnail URL when the media URL is null or empty.
                                val mediaUrl = child.mediaUrl?.takeIf { it.isNotEmpty() } ?: child.thumbUrl
                                val fileName = URLUtil.guessFileName(mediaUrl, null, null)
                                // The title is the guessed file name without its last extension:
                                // 'a.b.jpg' gives 'a.b', and a name with no dot gives an empty
                                // title.
                                child.title = fileName.substringBeforeLast(".", "").trim().toString()
                            }
                            file.children = children
                        } else if (pin.storyPinData != null) {
                            file = PinterestMediaMapper.pinToMediaFile(pin)
                            val children = ArrayList<MediaFile>()
                            val storyPinData = pin.storyPinData
                            if (storyPinData != null) {
                                val pages = storyPinData.pages
                                if (pages != null) {
                                    // For each page, when blocks exist, every block adds its image
                                    // and its video and the page's own video and image are
                                    // skipped; otherwise a page video with a non-empty video list
                                    // is used; otherwise the page image, if there is one.
                                    for (page in pages) {
                                        val blocks = page.blocks
                                        if (blocks != null && !blocks.isEmpty()) {
                                            val pageBlocks = page.blocks
                                            if (pageBlocks != null) {
                                                for (block in pageBlocks) {
                                                    val blockImage = block.image
                                                    if (blockImage != null) {
                                                        PinterestMediaMapper.mergeMediaFile(children, mapper.imageListToMediaFile(blockImage.images, true))
                                                    }
                                                    val blockVideo = block.video
                                                    if (blockVideo != null) {
                                                        PinterestMediaMapper.mergeMediaFile(children, PinterestMediaMapper.videoContainerToMediaFile(blockVideo))
                                                    }
                                                }
                                            }
                                            continue
                                        }
                                        if (page.video != null) {
                                            val video = page.video
                                            if (video != null) {
                                                val videoList = video.videoList
                                                if (videoList != null && !videoList.isEmpty()) {
                                                    val pageVideo = page.video
                                                    if (pageVideo != null) {
                                                        PinterestMediaMapper.mergeMediaFile(children, PinterestMediaMapper.videoContainerToMediaFile(pageVideo))
                                                    }
                                                    // A usable page video wins over the page image, so
                                                    // only one of the two is added for such a page.
                                                    continue
                                                }
                                            }
                                        }
                                        val image = page.image
                                        if (image != null) {
                                            PinterestMediaMapper.mergeMediaFile(children, mapper.imageListToMediaFile(image.images, true))
                                        }
                                    }
                                }
                            }
                            // Story children get their titles the same way as carousel children.
                            for (child in children) {
                                val mediaUrl = child.mediaUrl?.takeIf { it.isNotEmpty() } ?: child.thumbUrl
                                val fileName = URLUtil.guessFileName(mediaUrl, null, null)
                                child.title = fileName.substringBeforeLast(".", "").trim().toString()
                            }
                            file.children = children
                        } else {
                            file = mapper.pinToDownloadFile(pin)
                        }
                        // Only a video file with no media URL and no children is flagged from its
                        // link.
                        if (file.isVideo) {
                            val mediaUrl = file.mediaUrl
                            if (mediaUrl == null || mediaUrl.length == 0) {
                                val children = file.children
                                if (children == null || children.isEmpty()) {
                                    val link = file.link
                                    // isYoutube follows the link pattern, while isEmbedded is set
                                    // for any non-empty link, so a matching link sets both and an
                                    // empty link leaves isEmbedded untouched.
                                    file.isYoutube = link != null
                                            && Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$").matches(link)
                                    val link1 = file.link
                                    if (link1 != null && link1.length != 0) {
                                        file.isEmbedded = true
                                    }
                                }
                            }
                        }
                        return file
                    }
                    // Here no lookup found a pin; the same message is reported and then thrown,
                    // using two separate Exception instances.
                    val message = "Pin not found " + sourceUrl + " -> " + url
                    ReportManager().report(Exception(message))
                    throw Exception(message)
                }
                val message = "Could not get Pin id " + sourceUrl + " -> " + url
                ReportManager().report(Exception(message))
                throw Exception(message)
            }
            else -> {
                val cancelledFlag = source as AtomicBoolean
                val adState = downloads as RewardedAdHolder
                val rewardManager = flags as RewardManager
                val activity = videoFileSizeCache as FragmentActivity
                val callback = onFailureCallback as (() -> Any?)?
                try {
                    // Any current dialog is cancelled with errors only logged, and the shared
                    // reference is cleared even if the cancel threw.
                    DialogHelper.currentDialog?.cancel()
                } catch (e: Throwable) {
                    RxLogger.logError(e)
                }
                DialogHelper.currentDialog = null
                // When the flag is set, a ready ad source is shown through the reward manager, or
                // else a dialog is opened with HlsDownloadFunction(20); when it is not set the
                // optional callback runs, and a null callback means nothing happens.
                if (cancelledFlag.get()) {
                    if (adState.source.hasReadySource()) {
                        rewardManager.showLoadedAd(activity, adState)
                    } else {
                        StorageUtils.createDialog(activity, null, HlsDownloadFunction(20))
                    }
                } else if (callback != null) {
                    callback.invoke()
                }
                // This branch returns Unit, while kind 1 returns the mapped MediaFile.
                Unit
            }
        }
    }
}
