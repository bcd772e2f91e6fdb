// Stand-in for the Fetch2 download library's core types (com.tonyodev.fetch2core), which no
// registry here serves: only the members the app calls, written from its callers.
package com.tonyodev.fetch2core

import java.io.Serializable
import org.json.JSONObject

/** Result callback; the engine calls it on the main thread. */
fun interface Func<in R> {
    fun call(result: R)
}

/** String key/value data stored with a download. */
open class Extras(protected val data: MutableMap<String, String> = LinkedHashMap()) : Serializable {
    val map: Map<String, String> get() = data

    fun getString(key: String, defaultValue: String): String = data[key] ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = data[key]?.toBoolean() ?: defaultValue

    fun getLong(key: String, defaultValue: Long): Long = data[key]?.toLongOrNull() ?: defaultValue

    fun toMutableExtras(): MutableExtras = MutableExtras(LinkedHashMap(data))

    fun toJSONString(): String = JSONObject(data as Map<*, *>).toString()

    companion object {
        fun fromJSONString(json: String?): Extras {
            val out = LinkedHashMap<String, String>()
            if (!json.isNullOrEmpty()) {
                val obj = JSONObject(json)
                for (key in obj.keys()) out[key] = obj.getString(key)
            }
            return Extras(out)
        }
    }
}

class MutableExtras(data: MutableMap<String, String> = LinkedHashMap()) : Extras(data) {
    fun put(key: String, value: String) { data[key] = value }

    fun putBoolean(key: String, value: Boolean) { data[key] = value.toString() }

    fun putLong(key: String, value: Long) { data[key] = value.toString() }
}

interface Downloader {
    /** SEQUENTIAL reads a file over one connection; PARALLEL is the mode the app switches to. */
    enum class FileDownloaderType { SEQUENTIAL, PARALLEL }

    /** Answer of a server probe: status code, length and headers. */
    class Response(val code: Int, val contentLength: Long, val responseHeaders: Map<String, List<String>>)
}
