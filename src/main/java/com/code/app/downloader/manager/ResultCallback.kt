/*
 * Adapts a Fetch result to a three-argument callback. Mode 0 treats the message as a
 * Downloader.Response and passes its headers and content length; any other mode passes null, 0 and
 * the Error's throwable.
 */
package com.code.app.downloader.manager

import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Func

class ResultCallback(private val callback: Function3<Any?, Any?, Any?, Any?>,
                     private val mode: Int): Func<Any> {

    override fun call(message: Any) {
        when(mode) {
            0 -> {
                val result = message as Downloader.Response
                callback(result.responseHeaders, result.contentLength, null)
            }

            else -> {
                val error = message as Error
                callback(null, 0L, error.throwable)
            }
        }
    }
}
