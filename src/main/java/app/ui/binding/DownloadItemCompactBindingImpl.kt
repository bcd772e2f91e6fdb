/*
 * Binds a DownloadDisplay to a compact download row whose views are passed in directly instead of
 * picked from a slot array. It follows the same cycle as the other row bindings: setDownloadItem
 * ORs in 0x1 and requests a rebind, and executeBindings reads and clears the bits under lock and
 * refreshes everything when 0x1 or 0x2 is set. Besides the item view's state and two texts, it
 * reshapes the thumbnail to the item's aspect ratio and loads it through
 * DataBindingUtils.loadImage. The flag field starts at 0, so nothing is pending until a setter or
 * invalidateAll runs.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingComponent
import androidx.databinding.adapters.TextViewBindingAdapter
import app.utils.DataBindingUtils
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadDisplay
import com.code.app.view.download.DownloadItemView

class DownloadItemCompactBindingImpl(
    component: DataBindingComponent, root: View,
    itemView: DownloadItemView,
    iconView: ImageView,
    downloadIcon: AppCompatImageView,
    nameText: TextView,
    sizeText: TextView
) : AbstractDownloadContentBinding(component, root, itemView, iconView, downloadIcon, nameText, sizeText) {

    /**
     * Reads the base class's actionView. Its visibility is what executeBindings toggles with
     * isVideo.
     */
    private val downloadIcon: AppCompatImageView
        get() = actionView

    /** The mapper's call (it holds the component under its base type). */
    constructor(
        component: bindingbase.BindingComponent?, root: View, itemView: DownloadItemView, iconView: ImageView,
        downloadIcon: AppCompatImageView, nameText: TextView, sizeText: TextView
    ) : this((component ?: androidx.databinding.DataBindingUtil.getDefaultComponent()) as DataBindingComponent, root, itemView, iconView, downloadIcon, nameText, sizeText)

    // 0x1: download item changed, 0x2: everything invalidated
    var mDirtyFlags: Long = 0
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
     * Any variable id is taken as the download item, the result is always true, and a value of
     * another type throws on the cast.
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
        // A local copy lets bits 0x4 and 0x8 record which branch was taken without changing the
        // cleared field.
        var dirtyFlagsCopy = dirtyFlags
        var update: DownloadUpdate? = null
        var isVideo = false
        var icon: String? = null
        var ratio: String? = null
        var size: String? = null
        var name: String? = null
        var thumb = false
        var video = false
        // thumb starts as isImage. Bit 0x8 marks images and 0x4 non-images, and only under 0x4 is
        // isVideo read again into video.
        if (dirtyFlagsCopy and 0x3L != 0L) {
            if (downloadItem != null) {
                ratio = downloadItem.aspectRatio
                update = downloadItem.update
            }
            if (update != null) {
                isVideo = update.isVideo
                icon = update.thumbOrFallback
                thumb = update.isImage
                size = update.downloadFolder
                name = update.downloadTitle
            }
            dirtyFlagsCopy = dirtyFlagsCopy or (if (thumb) 0x8L else 0x4L)
        }
        if (dirtyFlagsCopy and 0x4L != 0L) if (update != null) video = update.isVideo
        // Example: a video gives isImage false, so 0x4 is set, video is true and thumb becomes
        // true. A file that is neither image nor video gets thumb false, and its thumbnail is
        // hidden.
        if (dirtyFlagsCopy and 0x3L != 0L) thumb = thumb || video
        if (dirtyFlagsCopy and 0x3L != 0L) {
            // With a null item the custom view keeps its old state, while the texts are set to
            // null and the image gets a null URL.
            if (downloadItem != null) {
                itemView.setSpeed(downloadItem)
                itemView.setETA(downloadItem)
                itemView.setProgress(downloadItem)
                itemView.setDownloadState(downloadItem)
            }
            // A null or empty ratio leaves the existing constraints unchanged, so the thumbnail
            // keeps whatever size it had.
            if (ratio != null && ratio.length != 0) {
                // Constrain the thumbnail's width to the item's aspect ratio inside its ConstraintLayout parent
                val layout = iconView.parent as ConstraintLayout
                val constraintSet = ConstraintSet()
                constraintSet.clone(layout)
                // With the W prefix, ConstraintLayout computes the width from the height using the
                // ratio string, for example "16:9".
                constraintSet.setDimensionRatio(iconView.id, "W,$ratio")
                constraintSet.applyTo(layout)
                layout.setConstraintSet(null)
                layout.requestLayout()
            }
            DataBindingUtils.loadImage(iconView, icon)
            DataBindingUtils.setVisibility(iconView, thumb)
            DataBindingUtils.setVisibility(downloadIcon, isVideo)
            // nameText receives the download folder and sizeText receives the title, so the names
            // do not match the contents.
            TextViewBindingAdapter.setText(nameText, size)
            TextViewBindingAdapter.setText(sizeText, name)
        }
    }

    /**
     * The item is stored before 0x1 is set under the lock, so the rebind that requestRebind
     * schedules reads the new value.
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
            // Nine ids map to binding indexes 5 to 13 for this layout.
            sViewsWithIds.put(2131362696, 5)
            sViewsWithIds.put(2131362698, 6)
            sViewsWithIds.put(2131362516, 7)
            sViewsWithIds.put(2131362712, 8)
            sViewsWithIds.put(2131362718, 9)
            sViewsWithIds.put(2131362700, 10)
            sViewsWithIds.put(2131362212, 11)
            sViewsWithIds.put(2131362213, 12)
            sViewsWithIds.put(2131362215, 13)
        }
    }
}
