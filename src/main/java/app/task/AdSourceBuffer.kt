package app.task

import callback.MessageCallback
import com.quatera.lib.AdSource
import com.code.app.view.download.CallbackAction
import android.util.Log
import app.purchase.AdsEligibility
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The ad-source queue built as `AdSourceBuffer(16, false)`: payload is a ConcurrentLinkedQueue of
 * AdSource. The library parts merged into the same class stay out of the build, in
 * AdSourceBufferLib.kt.
 */
class AdSourceBuffer(
    var index: Int,
    var payload: Any?,
) {

    constructor(code: Int, value: Boolean) : this(0, null) {
        when (code) {
            16 -> payload = ConcurrentLinkedQueue<Any>()
            else -> {
                // Unknown codes leave index at 255 with no payload.
                index = 255
                payload = null
            }
        }
    }

    fun cancelAll() {
        val queue = payload as ConcurrentLinkedQueue<AdSource>
        // The queue is emptied first, so sources added during the loop are not touched.
        // A failing source does not stop the rest.
        val list = generateSequence { queue.poll() }.toList()
        for (item in list) {
            try { item.destroy() } catch (_: Throwable) {}
        }
    }

    fun findFirstAvailable(eligibility: AdsEligibility): AdSource? {
        index = 0
        val all = (payload as ConcurrentLinkedQueue<AdSource>).toList()
        return findAvailable(index, all)
    }

    /**
     * Returns the first loaded source; sources still loading are skipped and kept. If none is
     * loaded, index stays as it was.
     */
    fun findAvailable(start: Int, sources: List<AdSource>): AdSource? {
        for (idx in start until sources.size) {
            val s = sources[idx]
            if (s.isLoaded()) {
                index = idx
                return s
            }
        }
        return null
    }

    fun hasReadySource(): Boolean {
        val bucket = payload as ConcurrentLinkedQueue<AdSource?>?
        if (bucket != null && !bucket.isEmpty()) {
            for (item in bucket) {
                if (item != null && item.isLoaded()) return true
            }
        }
        return false
    }

    fun addSource(source: AdSource) {
        val bucket = payload as ConcurrentLinkedQueue<AdSource>
        // The contains check keeps one entry per source.
        if (!bucket.contains(source)) bucket.add(source)
    }

    /** Starts a load on every queued source (the preload). */
    fun releaseAll(eligibility: AdsEligibility) {
        val queue = payload as ConcurrentLinkedQueue<AdSource>
        for (item in queue) { item.load() }
    }

    fun preloadAndWait(work: LinkedList<AdSource>, report: MessageCallback) {
        Log.i("AdSourceBuffer", "Ad source preload and wait with size ${work.size}")
        // An empty list is reported through the callback, and no source is loaded.
        if (work.isEmpty()) { report.invoke("Ad source is empty"); return }

        val next = if (work.isEmpty()) null else work.removeAt(0)
        if (next != null) {
            Log.i("AdSourceBuffer", "Ad source preload and wait for ${next.getConfig().adSourceName}")
            next.loadAndWait(
                CallbackAction(
                    next,
                    this,
                    work,
                    report,
                    1
                )
            )
        }
    }

    /**
     * Sources whose name is absent from order are dropped. A repeated name, or two sources sharing
     * a name, produce duplicates.
     */
    fun reorderSources(order: List<String>) {
        val reordered = mutableListOf<AdSource?>()
        for (name in order) {
            for (slot in payload as ConcurrentLinkedQueue<AdSource?>) {
                val tag = slot?.getConfig()
                val label = if (slot != null && tag != null) tag.adSourceName else null
                if (name == label) reordered.add(slot)
            }
        }
        // The field now points at a new queue, so holders of the old queue do not see the new
        // order.
        payload = ConcurrentLinkedQueue(reordered)
    }
}
