/*
 * Adds the dialog's typed entry to the list when clicked. The trimmed text goes to the validator,
 * and only an accepted value is transformed into a string. That string is put at the top of the
 * adapter's data unless an item already has that title. The listener then clears the field, hides
 * the empty-message view and passes the whole list to the change callback.
 */
package com.code.app.view.main.listinput

import android.view.View
import android.widget.EditText
import app.network.MultiTypeHelper
import app.playback.HlsDownloadFunction
import app.settings.PreferenceValueCallback
import app.view.more.MoreLinkHandler
import app.view.more.MoreListAdapter
import com.code.app.databinding.DialogListInputBinding
import com.code.app.view.custom.EmptyMessageView

class AddClickListener(
    private val transformer: HlsDownloadFunction,
    private val adapter: MoreListAdapter<ListInputItem>,
    private val validator: MoreLinkHandler,
    private val onItemsChanged: PreferenceValueCallback,
    private val viewHolder: DialogListInputBinding
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val inputHolder = viewHolder
        val inputText = inputHolder.input
        val input = inputText.text?.toString()?.trim() ?: ""

        // The result is cast straight to Boolean, so a validator returning anything else throws
        // ClassCastException here.
        val isValidated = validator.invoke(input) as Boolean

        // validate input
        if (isValidated) {
            val url = transformer.invoke(input) as String
            // validate duplication
            val items = adapter.data
            val isAlreadyExist = items.find { it.title == url } != null
            if (!isAlreadyExist) {
                items.add(0, ListInputItem(url.trim()))
                adapter.notifyItemRangeInserted(0, 1)
                adapter.onItemsTrimmed(1)
            }

            // Clearing, hiding the empty message and the callback run for duplicates as well, so
            // resubmitting an existing entry still empties the field.
            inputText.setText("")
            val message = inputHolder.empty.value as EmptyMessageView

            message.visibility = View.GONE

            onItemsChanged(items)
        }
    }
}
