/*
 * Handles the keyboard's Done action in the dialog's input field, doing the same work as the add
 * button. The trimmed text is validated and transformed, then prepended to the adapter's data
 * unless that title already exists. After that the field is cleared, the empty message is hidden
 * and the list goes to the change callback.
 */
package com.code.app.view.main.listinput

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.network.MultiTypeHelper
import app.playback.HlsDownloadFunction
import app.settings.PreferenceValueCallback
import app.view.more.MoreLinkHandler
import app.view.more.MoreListAdapter
import com.code.app.databinding.DialogListInputBinding
import com.code.app.view.custom.EmptyMessageView

class InputEditorActionListener(
    private val transformer: HlsDownloadFunction,
    private val adapter: MoreListAdapter<ListInputItem>,
    private val validator: MoreLinkHandler,
    private val onItemsChanged: PreferenceValueCallback,
    private val viewHolder: DialogListInputBinding
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_DONE is handled; e.g. a Next or Search action falls through to the false
        // return.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Text comes from the TextView that fired the action, but clearing goes through the
            // binding's input, so both must be the same field for the entry to clear.
            val input = v.text?.toString()?.trim() ?: ""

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

                viewHolder.input.setText("")
                val message = viewHolder.empty.value as EmptyMessageView

                message.visibility = View.GONE

                onItemsChanged(items)
            }

            // Returning true marks Done as handled even when validation fails, so the TextView
            // skips its own Done handling.
            return true
        }

        // Returning false lets the TextView apply its default behaviour for every other action.
        return false
    }
}
