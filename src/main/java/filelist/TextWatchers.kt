package filelist

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.list.ListViewHolder
import com.code.app.downloader.model.FileInfo

/** Keeps the row's file title in step with its name field. */
internal class FileNameTextWatcher(
    val adapter: FileInfoAdapter,
    val holder: ListViewHolder
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val info = adapter.getItem(holder.bindingAdapterPosition) as FileInfo? ?: return
        info.title = s?.toString()
        info.validateMessage = null
    }
}

/**
 * A start (kind 0) or end (kind 1) time field: digits get their colons, and the range of the file
 * follows the two fields.
 */
internal class TimeFieldTextWatcher(
    val adapter: FileInfoAdapter,
    val holder: ListViewHolder,
    val info: FileInfo,
    val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val field = holder.findViewCached(if (kind == 0) 2131362525 else 2131362524) as EditText?
        FileInfoAdapter.formatTimeInput(adapter, s?.toString(), field)
        FileInfoAdapter.applyTimeRange(
            adapter,
            holder.findViewCached(2131362525) as EditText?,
            holder.findViewCached(2131362524) as EditText?,
            info
        )
    }
}
