package app.gallery

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager as BaseViewPager
import adapter.BannerAdapter
import app.ads2.ReleaseOnDetach
import app.playback.TimerTaskRunnable
import app.runner.MediaViewerController
import banner.Listener
import com.code.app.easybanner.view.BannerViewPager
import java.util.Timer
import options.MediaViewerConfig

/**
 * The full-screen image viewer of the downloads list: [holder] is the viewer view, [extra] its dialog and
 * [target] the config. The promotion dialog's banner carousel: [target] is the adapter, [extra] the pager
 * and [holder] the auto-slide Timer while one runs. (The other parts that R8 merged into this class are in
 * PlaybackHelper.library.kt.)
 */
class PlaybackHelper {

    @JvmField
    val target: Any?

    @JvmField
    var extra: Any? = null

    @JvmField
    var holder: Any? = null

    @JvmField
    var enabled = false

    /**
     * Each options field must already have the type it is cast to here, or construction fails with
     * ClassCastException.
     */
    constructor(a: Context, options: MediaViewerConfig) {
        target = options
        val controller = MediaViewerController(a)
        holder = controller
        enabled = true

        controller.isZoomingAllowed = true
        controller.isSwipeToDismissAllowed = true
        controller.containerPadding = options.containerPadding
        controller.imagesMargin = 0
        controller.overlayView = options.overlayView
        controller.setBackgroundColor(Color.BLACK)
        controller.setImages(
            options.images,
            options.startPosition,
            options.imageLoader,
            options.transitionLoader
        )
        controller.onPageChange = { DispatchLambda(this, 0)(it) }
        controller.onDismiss = { DispatchCallable(this, 0)() }

        // The back key cancels the dialog, which closes the viewer.
        val builder = AlertDialog.Builder(a, 2132017507).setView(controller)
        val dialog: Dialog = builder.create()
        dialog.setOnDismissListener(DialogDismissListener(this, 0))
        extra = dialog
    }

    constructor(pager: BannerViewPager, adapter: BannerAdapter) {
        target = adapter
        extra = pager
        pager.setAdapter(adapter)
        val bannerPager = extra as BannerViewPager?
        bannerPager?.setTouchListener(Listener(this))
        val view: View? = extra as BannerViewPager?
        // Leaving the window (the dialog closes) stops the slide timer.
        view?.addOnAttachStateChangeListener(ReleaseOnDetach { stopAutoSlide() })
    }

    /** The banner pager's adapter (the promotion dialog sets its click listener). */
    val adapter: Any?
        get() = target

    /** Tells the pager that the adapter's pages changed (PagerAdapter.notifyDataSetChanged). */
    fun refresh() {
        (target as BannerAdapter).notifyDataSetChanged()
    }

    /** The promotion dialog's name for [setBannerItems]. */
    fun updateBannerItems(items: List<Any?>) {
        setBannerItems(ArrayList(items))
    }

    fun setBannerItems(items: ArrayList<Any?>) {
        // The timer stops first so no slide fires while the list is being replaced.
        stopAutoSlide()
        val adapter = target as BannerAdapter
        adapter.lastPosition = -1
        adapter.viewCache.clear()
        val pageItems = adapter.items
        pageItems.clear()
        // The pager is notified twice, once after clearing and once after adding, so old pages are
        // dropped before new ones are counted.
        adapter.notifyDataSetChanged()
        pageItems.addAll(items)
        adapter.notifyDataSetChanged()
        // An empty list leaves auto-slide off and makes the background transparent.
        if (!items.isEmpty()) {
            val viewPager: BaseViewPager? = extra as BannerViewPager?
            viewPager?.setCurrentItem(0)
            startAutoSlide()
            return
        }
        val view: View? = extra as BannerViewPager?
        view?.setBackgroundColor(0)
    }

    fun startAutoSlide() {
        // Only one timer runs at a time, and only for more than one item. The first slide comes
        // after 5 s, then one every 5 s.
        if (holder == null && (target as BannerAdapter).items.size > 1) {
            val timer = Timer()
            holder = timer
            timer.scheduleAtFixedRate(TimerTaskRunnable(this, 3), 5000L, 5000L)
        }
    }

    fun stopAutoSlide() {
        val timer = holder as Timer?
        timer?.cancel()
        // Clearing holder lets startAutoSlide create a fresh timer.
        holder = null
    }
}
