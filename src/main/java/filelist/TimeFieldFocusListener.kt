/*
 * Revalidates a row's start and end time fields whenever either one loses focus; gaining focus
 * does nothing. Both kinds run the same steps. The fields are fetched from the holder at event
 * time and passed with the file to FileInfoAdapter.validateTimeRange, which sets or clears their
 * errors.
 */
package filelist

import android.view.View
import android.widget.EditText
import app.list.ListViewHolder
import com.code.app.downloader.model.FileInfo

internal class TimeFieldFocusListener(
    adapter: FileInfoAdapter,
    val targetView: View,
    val holder: ListViewHolder,
    val info: FileInfo,
    val kind: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (!hasFocus) {
                    val context = targetView.context
                    // Both fields are checked, since the end is validated against the start as
                    // well as against the length.
                    val startInput = holder.findViewCached(2131362525) as EditText?
                    val endInput = holder.findViewCached(2131362524) as EditText?
                    FileInfoAdapter.validateTimeRange(context, startInput, endInput, info)
                }
            }
            else -> {
                if (!hasFocus) {
                    val context = targetView.context
                    val startInput = holder.findViewCached(2131362525) as EditText?
                    val endInput = holder.findViewCached(2131362524) as EditText?
                    FileInfoAdapter.validateTimeRange(context, startInput, endInput, info)
                }
            }
        }
    }
}
