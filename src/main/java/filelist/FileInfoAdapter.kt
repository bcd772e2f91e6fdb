/*
 * Binds download candidates (FileInfo) into list rows and wires each row's editors back to its
 * item. bindFileInfo fills the views through showFileInfo, then attaches listeners. The checkbox
 * and name field get one on every row; master files and files with children also get the link
 * button, variant spinner and start/end time fields. applyTimeRange turns time text into the
 * item's region, and validateTimeRange marks the time fields with errors; the focus listeners run
 * it again whenever a field is left. Bind order matters: showFileInfo detaches the checkbox
 * listener before setting the tick, and bindFileInfo attaches a fresh one afterwards.
 */
package filelist

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.holder.TimeFormatter
import app.list.BaseListAdapter
import app.list.ListViewHolder
import app.measurement2.AppPreferences
import app.playback.HlsDownloadFunction
import app.promotion.FileUtils
import com.bumptech.glide.Glide
import com.code.app.R
import com.code.app.downloader.model.FileInfo
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.filelist.FileInfoListViewModel

class FileInfoAdapter internal constructor(
    recyclerView: RecyclerView,
    viewModel: FileInfoListViewModel,
    lifecycleOwner: BaseActivity
) : BaseListAdapter(recyclerView, 2131558541, viewModel, lifecycleOwner, null, null, null) {

    /**
     * Shared preferences handle; ResolutionSelectionListener writes the preferred resolution
     * height through it.
     */
    val preferences = AppPreferences.getPreferences(recyclerView.context)
    /**
     * Set to true by LinkActionClickListener once a link has been copied to the clipboard; nothing
     * here resets it.
     */
    var linkCopied = false

    /** The rows (all FileInfo). */
    @Suppress("UNCHECKED_CAST")
    val data: MutableList<FileInfo> get() = items as MutableList<FileInfo>

    /**
     * Both bind entry points route to bindFileInfo, so full and content-only rebinds produce the
     * same row.
     */
    override fun bindItem(holder: ListViewHolder, item: Any?) {
        bindFileInfo(holder, item as FileInfo)
    }

    override fun bindItemContent(holder: ListViewHolder, item: Any?) {
        bindFileInfo(holder, item as FileInfo)
    }

    fun bindFileInfo(holder: ListViewHolder, item: FileInfo) {
        // Base binding runs first; everything below needs the row's root view and is skipped when
        // it is null.
        super.bindItemContent(holder, item)

        val rootView = holder.rootView
        if (rootView != null) {
            showFileInfo(holder, item)
            // Attached only after showFileInfo has set the tick with the listener removed, so
            // binding itself never writes willDownload.
            val cbSelected = holder.findViewCached(2131362007) as CheckBox?
            if (cbSelected != null) {
                cbSelected.setOnCheckedChangeListener(FileCheckListener(this, holder))
            }

            val etFileName = holder.findViewCached(2131362109) as EditText?
            if (etFileName != null) {
                etFileName.addTextChangedListener(FileNameTextWatcher(this, holder))
            }

            val etFileName2 = holder.findViewCached(2131362109) as EditText?
            if (etFileName2 != null) {
                // Shows the item's own validation message on the name field; if that message is
                // null, the error is cleared.
                etFileName2.setError(item.getValidateMessage())
            }

            // Plain files stop here; the link button, variant spinner and time fields are wired
            // only for master files or files with children.
            if (!item.isMasterFile() && !item.hasChildren()) {
                return
            }

            val btnLinkAction = holder.findViewCached(2131362216) as ImageButton?
            if (btnLinkAction != null) {
                btnLinkAction.setOnClickListener(
                    LinkActionClickListener(this, rootView, item, 0)
                )
            }

            val spVariants = holder.findViewCached(2131362589) as Spinner?
            if (spVariants != null) {
                spVariants.onItemSelectedListener = ResolutionSelectionListener(item, this, holder)
            }

            val etTimeStart = holder.findViewCached(2131362525) as EditText?
            if (etTimeStart != null) {
                (etTimeStart.getTag(2131362525) as? TimeFieldTextWatcher)?.let { etTimeStart.removeTextChangedListener(it) }
                val startWatcher = TimeFieldTextWatcher(this, holder, item, 0)
                etTimeStart.addTextChangedListener(startWatcher)
                etTimeStart.setTag(2131362525, startWatcher)
            }

            val etTimeEnd = holder.findViewCached(2131362524) as EditText?
            if (etTimeEnd != null) {
                (etTimeEnd.getTag(2131362524) as? TimeFieldTextWatcher)?.let { etTimeEnd.removeTextChangedListener(it) }
                val endWatcher = TimeFieldTextWatcher(this, holder, item, 1)
                etTimeEnd.addTextChangedListener(endWatcher)
                etTimeEnd.setTag(2131362524, endWatcher)
            }

            val etTimeStart2 = holder.findViewCached(2131362525) as EditText?
            if (etTimeStart2 != null) {
                // Focus listeners are simply replaced, since a view holds only one; they
                // revalidate the range when the field loses focus.
                etTimeStart2.onFocusChangeListener = TimeFieldFocusListener(this, rootView, holder, item, 0)
            }

            val etTimeEnd2 = holder.findViewCached(2131362524) as EditText?
            if (etTimeEnd2 != null) {
                etTimeEnd2.onFocusChangeListener = TimeFieldFocusListener(this, rootView, holder, item, 1)
            }

            val etTimeEnd3 = holder.findViewCached(2131362524) as EditText?
            if (etTimeEnd3 != null) {
                // The end field's hint shows the item's full region length, formatted by
                // TimeFormatter.
                val formatted = TimeFormatter.format(item.getRegionLength())
                etTimeEnd3.hint = formatted
            }

            val ctx = rootView.context
            val etFileName3 = holder.findViewCached(2131362109) as EditText?
            val fileNameText = etFileName3?.text
            // An empty name field gets an error string; this runs after the item's own message and
            // overrides it.
            if (fileNameText == null || fileNameText.length == 0) {
                if (etFileName3 != null) {
                    val error = ctx.getString(2131951860)
                    etFileName3.setError(error)
                }
            }

            val ctx2 = rootView.context
            // Checks the stored region against the item's length and flags the time fields
            // accordingly.
            val etStart = holder.findViewCached(2131362525) as EditText?
            val etEnd = holder.findViewCached(2131362524) as EditText?
            validateTimeRange(ctx2, etStart, etEnd, item)
        }
    }

    /**
     * Fills the row from its file: tick, name, size, thumbnail and, for files with variants, the
     * variant list.
     */
    fun showFileInfo(holder: ListViewHolder, item: FileInfo) {
        (holder.findViewCached(2131362007) as CheckBox?)?.let {
            // Detached first so that setting isChecked does not fire a listener left over from the
            // item this holder showed before.
            it.setOnCheckedChangeListener(null)
            it.isChecked = item.willDownload
        }
        (holder.findViewCached(2131362109) as EditText?)?.let {
            val title = item.title ?: item.fileName
            // Text is replaced only when it differs, so rebinds do not fire the name watcher or
            // move the cursor needlessly.
            if (it.text.toString() != title) it.setText(title)
        }
        (holder.findViewCached(R.id.tvFileSize) as TextView?)?.text =
            if (item.fileSize > 0) FileUtils.formatFileSize(item.fileSize) else ""
        (holder.findViewCached(R.id.ivFileThumb) as ImageView?)?.let {
            // Falls back to the file URL when no thumbnail URL is set.
            Glide.with(it).load(item.thumbUrl ?: item.url).into(it)
        }
        // The variant layout and link button are visible only for master files or files with
        // children.
        val hasVariants = item.isMasterFile || item.hasChildren()
        holder.findViewCached(R.id.variantLayout)?.visibility = if (hasVariants) View.VISIBLE else View.GONE
        holder.findViewCached(2131362216)?.visibility = if (hasVariants) View.VISIBLE else View.GONE
        val spinner = holder.findViewCached(2131362589) as Spinner?
        val children = item.children
        if (spinner != null && children != null) {
            // A child without a resolution label is shown as width x height, for example 1280x720.
            val labels = children.map { it.resolution ?: "${it.dimensions.width}x${it.dimensions.height}" }
            spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, labels)
            // Only an index inside the list is applied; -1, set when nothing is selected, leaves
            // the spinner on its current choice.
            if (item.selectedChild in labels.indices) spinner.setSelection(item.selectedChild)
        }
    }

    companion object {
        @JvmStatic
        fun formatTimeInput(adapter: FileInfoAdapter, input: String?, view: EditText?) {
            // Null or empty input is ignored.
            if (input == null || input.length == 0) return

            // Colons are stripped first, then each two-character run that does not end the text is
            // rewritten by the regex replacement.
            val noColon = ":".toRegex().replace(input, "")
            val sanitized = "..(?!$)".toRegex().replace(noColon, HlsDownloadFunction(5))

            // Unchanged text returns early; setText notifies the field's text watchers, so
            // rewriting identical text would start another round from any watcher that calls this.
            if (sanitized == input) return

            try {
                view?.setText(sanitized)
                // Moves the cursor to the end of the rewritten text; any exception from setting
                // the text or the selection is swallowed.
                view?.setSelection(sanitized.length)
            } catch (_: Throwable) {
            }
        }

        /**
         * Reads both fields, treating a missing view as empty text, and stores the parsed
         * milliseconds as the item's region; text that fails to parse is stored as 0.
         */
        @JvmStatic
        fun applyTimeRange(adapter: FileInfoAdapter, startView: EditText?, endView: EditText?, info: FileInfo) {
            val startText = startView?.text?.toString() ?: ""
            val endText = endView?.text?.toString() ?: ""

            val startMillis = parseTimeToMillis(startText)
            val endMillis = parseTimeToMillis(endText)

            info.setRegionStart(startMillis)
            info.setRegionEnd(endMillis)
        }

        // Parses "ss", "mm:ss" or "hh:mm:ss" into milliseconds; anything else gives 0
        @JvmStatic
        fun parseTimeToMillis(value: String): Long {
            // Whitespace is trimmed before splitting; an empty string gives one empty part whose
            // toLong throws, so it parses as 0, as do four or more parts.
            val parts = value.trim().split(":")

            return try {
                val totalSeconds = when (parts.size) {
                    3 -> {
                        val hours = parts[0].toLong()
                        val minutes = parts[1].toLong()
                        val seconds = parts[2].toLong()
                        // For "1:02:03": 1*3600 + 2*60 + 3 = 3723 seconds, returned as 3723000.
                        hours * 60 * 60 + minutes * 60 + seconds
                    }
                    2 -> {
                        val minutes = parts[0].toLong()
                        val seconds = parts[1].toLong()
                        minutes * 60 + seconds
                    }
                    1 -> {
                        parts[0].toLong()
                    }
                    else -> 0L
                }
                totalSeconds * 1000
            } catch (_: Throwable) {
                0L
            }
        }

        @JvmStatic
        fun validateTimeRange(context: Context, startView: EditText?, endView: EditText?, info: FileInfo) {
            // Values are compared as stored; a region length of 0 or less turns off the start
            // check and the end-beyond-length check.
            val regionStart = info.getRegionStart()
            val regionEnd = info.getRegionEnd()
            val totalLength = info.getRegionLength()

            if (totalLength > 0) {
                // Start is an error when it reaches or passes the length; otherwise the start
                // field's error is cleared.
                if (regionStart >= totalLength) {
                    if (startView != null) {
                        val error = context.getString(2131951872)
                        startView.setError(error)
                    }
                } else if (startView != null) {
                    startView.setError(null)
                }
            }

            // With length 60000 and start 30000, an end of 90000 fails the range check and an end
            // of 20000 fails the order check. An end of 0 passes both, so an unset end is not an
            // error.
            val endInvalidRange = 1 <= totalLength && totalLength < regionEnd
            val endInvalidOrder = 1 <= regionEnd && regionEnd <= regionStart
            if (endInvalidRange || endInvalidOrder) {
                if (endView != null) {
                    val error = context.getString(2131951872)
                    endView.setError(error)
                }
            } else if (endView != null) {
                endView.setError(null)
            }
        }
    }
}
