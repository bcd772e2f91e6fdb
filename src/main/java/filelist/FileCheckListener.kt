/*
 * Stores a row checkbox's state as willDownload on the FileInfo at the holder's position. The
 * position is looked up on each event, so a recycled holder updates the row it now shows.
 */
package filelist

import android.widget.CompoundButton
import app.list.ListViewHolder
import com.code.app.downloader.model.FileInfo

class FileCheckListener(
    val adapter: FileInfoAdapter,
    val holder: ListViewHolder
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        val itemPos = holder.position()
        val data = adapter.getItem(itemPos) as FileInfo?
        if (data != null) {
            data.willDownload = isChecked
        }
    }
}
