package com.code.app.view.main.utils

import com.code.domain.logic.model.AppAssets

object AppAssetsManager: AppAssets {

    /**
     * Native methods; their library must be loaded before any call, or it throws
     * UnsatisfiedLinkError.
     */
    private external fun getVal(provider: String, key: String, debug: Boolean): String?

    private external fun getAll(provider: String, debug: Boolean): Any

    override fun getInt(key: String): Int? {
        val value = getVal("internet", key, false)
        if (value != null) {
            // A non-numeric value gives null, the same as a missing key.
            return value.toIntOrNull()
        }
        return null
    }

    override fun getString(key: String): String? {
        return getVal("internet", key, false)
    }

    override fun getAll(): HashMap<Any, Any> {
        val result = getAll("internet", false)
        // Any other result type yields an empty map.
        if (result is HashMap<*, *>) {
            return result as HashMap<Any, Any>
        }
        return hashMapOf()
    }
}
