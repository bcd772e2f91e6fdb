/*
 * Serves MediaSessionConnector as its queue navigator. It works out which skip actions the session
 * may offer from the player's current Timeline, and it publishes up to ten queue items around the
 * current media item. onTimelineChanged and onCurrentMediaItemIndexChanged both rebuild that list
 * and store the current index in activeQueueId, which getActiveQueueItemId reports back. Queue
 * item ids are Timeline window indices, so onSkipToQueueItem seeks straight to an id after a
 * bounds check. getMediaDescription looks up owner.playlist by that same index.
 */
package app.playback

import android.media.MediaMetadata
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.w_2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import app.media.MediaItemData
import java.util.ArrayDeque
import java.util.Collections

/**
 * QueueNavigator
 *
 * - Tính các action điều hướng queue từ Timeline của player.
 * - Publish queue (tối đa 10 mục quanh mục hiện tại) lên MediaSession.
 */
class QueueNavigator(
    private val owner: PlaybackManager,
    mediaSession: w_2
) : MediaSessionConnector.QueueNavigator {
    private val mediaSession: w_2 = mediaSession

    /** Window dùng lại cho mỗi lần đọc Timeline. */
    private val window = Timeline.Window()

    /**
     * Combines PlaybackStateCompat flags with bitwise or. For example, a three-window timeline
     * where only the next-item check passes yields ACTION_SKIP_TO_QUEUE_ITEM or
     * ACTION_SKIP_TO_NEXT.
     */
    fun getAvailableActions(player: Player): Long {
        val timeline = player.getCurrentTimeline()
        if (timeline.isEmpty || player.isPlayingAd) {
            return 0
        }

        // Fills the reused window for the current item, so isLive and isDynamic below describe
        // that item.
        timeline.getWindow(player.currentMediaItemIndex, window)
        var actions: Long = 0
        // Choosing a queue item is only offered when there is more than one window.
        val hasTimeline = timeline.windowCount > 1
        // 5, 6, 8: command id của player
        val timeDiff5000 = player.isCommandAvailable(5)
            || !window.isLive()
            || player.isCommandAvailable(6)

        val timeDiff15000 = window.isLive() && window.isDynamic
            || player.isCommandAvailable(8)

        if (hasTimeline) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
        }
        if (timeDiff5000) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        if (timeDiff15000) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        return actions
    }

    /**
     * Publish queue lên MediaSession: mục hiện tại, rồi lần lượt thêm mục sau và mục trước
     * cho đến khi đủ 10 mục hoặc hết Timeline.
     */
    override fun onCurrentMediaItemIndexChanged(player: Player) {
        val timeline = player.getCurrentTimeline()
        if (timeline.isEmpty) {
            mediaSession.g(Collections.emptyList())
            activeQueueId = -1L
            return
        }
        val queue = ArrayDeque<MediaSessionCompat.QueueItem>()
        // The cap is ten, or the timeline length if that is smaller: a four-window timeline
        // publishes four items.
        val maxQueueSize = Math.min(10, timeline.windowCount)
        var previousIndex = player.currentMediaItemIndex
        val currentIndex = previousIndex.toLong()
        queue.add(MediaSessionCompat.QueueItem(getMediaDescription(player, previousIndex), currentIndex))
        val shuffleModeEnabled = player.shuffleModeEnabled
        var nextIndex = previousIndex
        // Alternates one step forward and one step back so the current item stays near the middle.
        // Each direction stops once its lookup returns -1. For example, at index 5 of a 20-window
        // timeline without shuffle, the list grows 5, 6, 4, 7, 3 and so on until it holds items 1
        // through 10.
        while ((previousIndex != -1 || nextIndex != -1) && queue.size < maxQueueSize) {
            if (nextIndex != -1) {
                nextIndex = timeline.getNextWindowIndex(nextIndex, 0, shuffleModeEnabled)
                if (nextIndex != -1) {
                    queue.add(MediaSessionCompat.QueueItem(getMediaDescription(player, nextIndex), nextIndex.toLong()))
                }
            }
            if (previousIndex != -1 && queue.size < maxQueueSize) {
                previousIndex = timeline.getPreviousWindowIndex(previousIndex, 0, shuffleModeEnabled)
                if (previousIndex != -1) {
                    // addFirst puts earlier items ahead of the current one, so the list stays in
                    // playback order.
                    queue.addFirst(MediaSessionCompat.QueueItem(getMediaDescription(player, previousIndex), previousIndex.toLong()))
                }
            }
        }
        // The deque is copied into an ArrayList before it is handed to g.
        mediaSession.g(ArrayList(queue))
        activeQueueId = currentIndex
    }

    /** Map index -> MediaDescriptionCompat cho queue publish. */
    private fun getMediaDescription(
        player: Player,
        windowIndex: Int
    ): MediaDescriptionCompat = with(owner.playlist.getOrNull(windowIndex) as? MediaItemData) {
        // An index with no MediaItemData gets an empty description. Because of getOrNull, an
        // out-of-range index lands here too instead of throwing.
        if (this == null) {
            MediaDescriptionCompat.Builder().build()
        } else {
            // Runs before the description is built, and its return value is not used.
            owner.prepareQueueItem(this, windowIndex, null)
            val extras = Bundle().apply {
                putInt(
                    MediaMetadata.METADATA_KEY_DURATION,
                    0
                )
                putString(MediaMetadata.METADATA_KEY_ARTIST, null)
            }
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId.toString())
                .setTitle(title)
                .setExtras(extras)
                .setMediaUri(resolveUri())
                .build()
        }
    }

    /**
     * Stays -1 until a queue is published, and is reset to -1 whenever the timeline is empty.
     */
    private var activeQueueId = -1L

    /* The session connector's side: actions, queue and skips. */
    override fun getSupportedQueueNavigatorActions(player: Player): Long = getAvailableActions(player)

    override fun onTimelineChanged(player: Player) = onCurrentMediaItemIndexChanged(player)

    override fun getActiveQueueItemId(player: Player?): Long = activeQueueId

    override fun onSkipToPrevious(player: Player) = player.seekToPrevious()

    override fun onSkipToQueueItem(player: Player, id: Long) {
        val timeline = player.currentTimeline
        // Ids outside 0 until windowCount are ignored silently, as are requests made during an ad
        // or on an empty timeline.
        if (!timeline.isEmpty && !player.isPlayingAd && id >= 0 && id < timeline.windowCount) {
            player.seekToDefaultPosition(id.toInt())
        }
    }

    override fun onSkipToNext(player: Player) = player.seekToNext()

    /**
     * Returning false tells the connector that no custom command is handled here.
     */
    override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean = false
}
