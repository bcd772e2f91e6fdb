/*
 * Stores the entry list in SharedPreferences as a single comma-joined string of titles under a key
 * taken from resources. reload parses that string into items and publishes them through reset, and
 * saveChanged writes them back. context and prefs are lateinit and must be assigned before either
 * call.
 */
package com.code.app.view.main.listinput

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import app.list.ListViewModel
import com.code.app.R
import kotlinx.coroutines.launch

class ListInputViewModel : ListViewModel<ListInputItem>() {

    lateinit var context: Context
    lateinit var prefs: SharedPreferences

    private fun loadItemList() = viewModelScope.launch {
        val list = prefs.getString(context.getString(R.string.pref_key_entry_list), null)
            ?.split(",")?.mapNotNull { it.takeIf { i -> i.isNotEmpty() } }?.map {
                ListInputItem(it)
            }.orEmpty()
        reset.value = list.toMutableList()
    }

    /**
     * Intentionally empty; the list is loaded only through reload.
     */
    override fun fetch() {}

    override fun reload() {
        loadItemList()
    }

    fun saveChanged(items: List<ListInputItem>) {
        prefs.edit {
            putString(
                context.getString(R.string.pref_key_entry_list),
                items.joinToString(separator = ",") { it.title }
            )
        }
    }
}
