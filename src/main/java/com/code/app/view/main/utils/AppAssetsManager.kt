/*
 * Implements AppAssets as a singleton by reading values from NativeLibraries. Every lookup uses
 * the fixed provider "internet" with debug set to false, and each result is converted to the type
 * the caller asked for.
 */
package com.code.app.view.main.utils

import nativelib.NativeLibraries

import com.code.domain.logic.model.AppAssets

object AppAssetsManager: AppAssets {

    /**
     * The native library's lookups (libnative-lib.so, here its stand-in, which has no values).
     */
    private fun getVal(provider: String, key: String, debug: Boolean): String? =
        NativeLibraries.getVal(provider, key, debug)

    private fun getAll(provider: String, debug: Boolean): Any = NativeLibraries.getAll(provider, debug)

    override fun getInt(key: String): Int? {
        val value = getVal("internet", key, false)
        // A value that is present but not numeric also gives null, because toIntOrNull returns
        // null for it.
        if (value != null) {
            return value.toIntOrNull()
        }
        return null
    }

    override fun getString(key: String): String? {
        return getVal("internet", key, false)
    }

    override fun getAll(): HashMap<Any, Any> {
        val result = getAll("internet", false)
        // Any result that is not a HashMap falls back to an empty map, so callers never receive
        // null.
        if (result is HashMap<*, *>) {
            return result as HashMap<Any, Any>
        }
        return hashMapOf()
    }
}
