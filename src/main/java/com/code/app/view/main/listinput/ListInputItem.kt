package com.code.app.view.main.listinput

/**
 * One list entry; data-class equality and hashing cover both title and icon.
 */
data class ListInputItem(val title: String, val icon: String? = null)
