package com.code.app.databinding

import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.network.MultiTypeHelper

/** Views of layout dialog_list_input (the entry-list editor); [empty] binds the included empty view. */
class DialogListInputBinding(
    val root: ConstraintLayout,
    val input: EditText,
    val add: ImageButton,
    val empty: MultiTypeHelper,
    val list: RecyclerView
)
