package com.code.domain.logic.model

/** The app's bundled keys and values (served by its native library). */
interface AppAssets {
    fun getInt(key: String): Int?
    fun getString(key: String): String?
    fun getAll(): HashMap<Any, Any>
}
