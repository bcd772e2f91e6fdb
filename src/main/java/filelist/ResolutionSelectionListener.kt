/*
 * Reacts to a variant being picked in a file row's spinner by recording the index as the file's
 * selectedChild. When the app config's prefReso flag is on, the chosen child's height is saved as
 * the preferred resolution. A child with its own thumbnail also replaces the parent's thumbnail.
 */
package filelist

import android.view.View
import android.widget.AdapterView
import app.list.ListViewHolder
import appconfig.ContentSelectorCache
import com.code.app.downloader.model.FileInfo

internal class ResolutionSelectionListener(
    val info: FileInfo,
    val adapter: FileInfoAdapter,
    val holder: ListViewHolder
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Spinners also report a selection while being bound; this check makes the callback caused
        // by showFileInfo's setSelection do nothing.
        if (info.selectedChild != position) {
            info.selectedChild = position
            val children = info.children
            if (children != null) {
                val item = children.getOrNull(position) as FileInfo?
                if (item != null) {
                    if (ContentSelectorCache.appConfig.prefReso) {
                        val prefs = adapter.preferences
                        val editor = prefs.edit()
                        editor.putInt(
                            "prefer_resolution_height",
                            item.dimensions.height
                        )
                        editor.apply()
                    }
                    val thumbUrl = item.thumbUrl
                    if (thumbUrl != null && thumbUrl.length != 0) {
                        info.thumbUrl = item.thumbUrl
                        // Rebinding the row makes showFileInfo load the new thumbnail.
                        adapter.notifyItemChanged(holder.position())
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // -1 means no variant, so link copying then finds no URL.
        info.selectedChild = -1
    }
}
