package com.code.app.downloader.manager

import errors.Error
import result.ResultData
import result.ResultListener

class ResultCallback(private val callback: (MutableMap<String, String>?, Long?, Throwable?) -> Unit,
                     private val mode: Int): ResultListener {

    override fun onResult(message: Any) {
        when(mode) {
            0 -> {
                val result = message as ResultData
                callback(result.map, result.length, null)
            }

            else -> {
                val error = message as Error
                callback(null, 0L, error.throwable)
            }
        }
    }
}
