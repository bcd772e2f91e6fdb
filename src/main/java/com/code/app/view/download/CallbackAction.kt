/*
 * Packs two unrelated one-argument callbacks into one function object, with the behaviour chosen
 * by the mode fixed at construction. Mode 0 receives a folder path from a folder picker and checks
 * access through the file manager. If access is granted, it stores the path in preferences and
 * starts the download; otherwise it shows a message. Any other mode receives an ad preload result:
 * success passes null to the message callback, and failure logs the error and asks the buffer to
 * preload again from the source list.
 */
package com.code.app.view.download

import androidx.fragment.app.FragmentActivity
import app.task.AdSourceBuffer
import callback.MessageCallback
import com.quatera.lib.AdSource
import logging.RxLogger
import java.util.LinkedList

internal class CallbackAction : (Any?) -> Unit {

    /**
     * The four fields are typed Any and cast in invoke according to mode, so a mode that does not
     * match the field types throws ClassCastException when called, not when built.
     */
    private val source: Any
    private val context: Any
    private val list: Any
    private val callback: Any

    private val mode: Int

    constructor(
        source: Any,
        context: Any,
        list: Any,
        callback: Any,
        mode: Int,
    ) : super() {
        this.mode = mode
        this.source = source
        this.context = context
        this.list = list
        this.callback = callback
    }

    override fun invoke(w: Any?) {
        when (this.mode) {
            0 -> {
                val fm = source as com.code.app.safhelper.FileManager
                val activity = context as FragmentActivity
                val fragment = list as DownloadFragment
                val folderList = callback as ArrayList<*>
                val s = w as String
                // An empty path, or one the file manager cannot access, is never written to
                // preferences and never starts a download.
                if (s.isNotEmpty() && fm.hasAccess(activity, s)) {
                    fragment.preferences.get().edit().putString(fragment.appContext().getString(2131952304), s).apply()
                    fragment.downloadToFolder(folderList, s, activity)
                } else {
                    fragment.showMessage(2131951907)
                }
            }
            else -> {
                val source = source as AdSource
                val buffer = context as AdSourceBuffer
                val sources = list as LinkedList<AdSource>
                val callback = callback as MessageCallback
                val error = w as String?
                if (error == null && source.isLoaded()) {
                    callback(null)
                } else {
                    RxLogger.log("Ad source preload and wait error or no reward available ${source.getConfig().adSourceName}, error $error")
                    // The same message callback is passed on, so on this path the caller hears
                    // back through the buffer's retry rather than from here.
                    buffer.preloadAndWait(sources, callback)
                }
            }
        }
    }
}
