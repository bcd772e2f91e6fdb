/*
 * Binds a DownloadDisplay to a full download row. Speed, ETA, progress and state go to the custom
 * item view, the two titles go to text views, and a thumbnail or fixed audio artwork goes to the
 * icon. The private constructor takes the 15-slot view array filled by mapBindings, with the ids
 * in sViewsWithIds at slots 5 to 14, and picks its views by index. setDownloadItem sets bit 0x1
 * and requests a rebind, and executeBindings reads and clears the bits under lock, derives
 * booleans from the DownloadUpdate and writes every view.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.promotion.PromotionPlaceholders
import app.utils.DataBindingUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadDisplay
import com.code.app.view.download.DownloadItemView

/**
 * Slot order is fixed: 0 is the DownloadItemView, 1 and 4 the two text views, 2 the icon, and 3
 * the icon shown for videos. A layout that reorders these breaks the casts.
 */
class DownloadItemBindingImpl private constructor(
    component: DataBindingComponent, root: View,
    bindings: Array<Any?>
) : AbstractDownloadCompletedBinding(
    component, root,
    bindings[0] as DownloadItemView,
    bindings[2] as ImageView,
    bindings[4] as TextView,
    bindings[1] as TextView
) {

    // 0x1: download item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = -1L
    val downloadIcon: ImageView

    /**
     * Tags on the bound views are cleared before setRootTag links root to this binding. The
     * closing invalidateAll sets 0x2, so the first pass fills every view even before an item is
     * set.
     */
    init {
        H()
        itemView.setTag(null)
        iconView.setTag(null)
        downloadIcon = bindings[3] as ImageView
        downloadIcon.setTag(null)
        nameText.setTag(null)
        sizeText.setTag(null)
        setRootTag(root)
        invalidateAll()
    }

    /**
     * mapBindings walks root once and fills a 15-entry array, which the private constructor then
     * indexes.
     */
    constructor(component: DataBindingComponent, root: View) :
        this(component, root, ViewDataBinding.mapBindings(component, root, 15, null, sViewsWithIds))

    /** The mapper's call (it holds the component under its base type). */
    constructor(component: bindingbase.BindingComponent?, root: View) :
        this((component ?: androidx.databinding.DataBindingUtil.getDefaultComponent()) as DataBindingComponent, root)

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    /**
     * Any variable id is treated as the download item and the result is always true. A
     * non-DownloadDisplay value throws on the cast.
     */
    override fun setVariable(variableId: Int, variable: Any?) =
        setDownloadItem(variable as DownloadDisplay?).let { true }

    override fun executeBindings() {
        val dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val downloadItem = downloadItem
        // A mutable copy lets the derived bits 0x4 to 0x20 be added without touching the field,
        // which was already cleared above.
        var dirtyFlagsCopy = dirtyFlags
        var update: DownloadUpdate? = null
        var isImage = false
        var groupTitle: String? = null
        var title: String? = null
        var isVideo = false
        var thumb = false
        var showIcon = false
        if (dirtyFlagsCopy and 0x3L != 0L) {
            if (downloadItem != null) {
                update = downloadItem.update
            }
            if (update != null) {
                isImage = update.isImage
                groupTitle = update.downloadGroupTitle
                title = update.downloadTitle
                isVideo = update.isVideo
            }
            // 0x20 marks images and 0x10 everything else; nothing below reads either bit.
            dirtyFlagsCopy = dirtyFlagsCopy or (if (isImage) 0x20L else 0x10L)
        }
        if (dirtyFlagsCopy and 0x3L != 0L) {
            thumb = isImage || isVideo
            // 0x8 is set when a thumbnail is possible, and 0x4 otherwise. Only under 0x4 is
            // isAudio looked up, since showIcon is already true whenever thumb is.
            dirtyFlagsCopy = dirtyFlagsCopy or (if (thumb) 0x8L else 0x4L)
        }
        val isAudio = if (dirtyFlagsCopy and 0x4L != 0L && update != null) update.isAudio else false
        // Example: an audio update has isImage and isVideo false, so thumb is false, 0x4 is set,
        // isAudio reads true and showIcon becomes true. An update with all three false hides the
        // icon.
        if (dirtyFlagsCopy and 0x3L != 0L) showIcon = thumb || isAudio
        if (dirtyFlagsCopy and 0x3L != 0L) {
            // The four item-view setters run only when an item is set. With a null item the custom
            // view keeps its previous state while both texts are set to null.
            if (downloadItem != null) {
                itemView.setSpeed(downloadItem)
                itemView.setETA(downloadItem)
                itemView.setProgress(downloadItem)
                itemView.setDownloadState(downloadItem)
            }
            try {
                // Audio downloads load a fixed drawable resource instead of a file thumbnail, with
                // the same placeholder and option calls as other types.
                if (update != null && update.isAudio) {
                    Glide.with(iconView).load(2131231063).J(PromotionPlaceholders.PLACEHOLDER)
                        .apply(RequestOptions().n(2131099731).i().c())
                        .into(iconView)
                } else {
                    val builder = Glide.with(iconView).load(update?.thumbOrFallback)
                        .J(PromotionPlaceholders.PLACEHOLDER).apply(RequestOptions().n(2131099731).i().b())
                    // Videos without a separate thumbnail fall back to the downloaded file itself
                    if (update != null && update.isVideo && update.thumbOrFallback == update.downloadThumb) {
                        builder.F(Glide.with(iconView).load(
                            update.downloadFileUri?.toString() ?: update.downloadFile
                        ).i())
                    }
                    // Both branches end with into(iconView), so the icon is reloaded on every pass
                    // that reaches here.
                    builder.into(iconView)
                }
            } catch (e: Throwable) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
            }
            // The icon is shown for images, videos and audio, while the second icon is shown only
            // for videos.
            DataBindingUtils.setVisibility(iconView, showIcon)
            DataBindingUtils.setVisibility(downloadIcon, isVideo)
            // The group title goes to nameText and the download title goes to sizeText.
            TextViewBindingAdapter.setText(nameText, groupTitle)
            TextViewBindingAdapter.setText(sizeText, title)
        }
    }

    /**
     * Stores the item before setting 0x1 under the lock, so the pass that requestRebind schedules
     * sees both.
     */
    override fun setDownloadItem(value: DownloadDisplay?) {
        downloadItem = value
        synchronized(this) { mDirtyFlags = mDirtyFlags or 0x1L }
        t()
        requestRebind()
    }

    companion object {
        // View ids of the layout and their binding indexes
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Ten more ids fill binding slots 5 to 14 of the array that mapBindings builds.
            sViewsWithIds.put(2131362702, 5)
            sViewsWithIds.put(2131362698, 6)
            sViewsWithIds.put(2131362516, 7)
            sViewsWithIds.put(2131362712, 8)
            sViewsWithIds.put(2131362718, 9)
            sViewsWithIds.put(2131362700, 10)
            sViewsWithIds.put(2131362212, 11)
            sViewsWithIds.put(2131362221, 12)
            sViewsWithIds.put(2131362213, 13)
            sViewsWithIds.put(2131362215, 14)
        }
    }
}
