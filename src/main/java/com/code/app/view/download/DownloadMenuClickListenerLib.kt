/*
 * Two jobs share one set of fields. run() makes the uploader's scheduler schedule the destination
 * again at position + 1, and invoke() hands position and the two stored values to a listener. The
 * constructor used decides which method works, since the other method's casts throw
 * ClassCastException.
 */
package com.code.app.view.download

import com.google.android.exoplayer2.u0_2
import com.google.android.exoplayer2.v0_2
import events.ListenerEvent
import sync.GuardedTask
import transport.TransportDestination
import upload.UploadRunner

/**
 * Library internals R8 merged into DownloadMenuClickListener (kept out of the build): the
 * datatransport Uploader retry (run) and an ExoPlayer listener event (invoke).
 */
class DownloadMenuClickListenerLib : ListenerEvent, GuardedTask {
    /**
     * Holds the first v0_2 value or the UploadRunner, depending on the constructor; secondary
     * pairs with it the same way.
     */
    val primary: Any
    val position: Int
    val secondary: Any

    constructor(position: Int, first: v0_2, second: v0_2) {
        this.position = position
        this.primary = first
        this.secondary = second
    }

    constructor(uploader: UploadRunner, destination: TransportDestination, position: Int) {
        this.primary = uploader
        this.secondary = destination
        this.position = position
    }

    override fun run(): Any? {
        val uploader = primary as UploadRunner
        val destination = secondary as TransportDestination
        uploader.scheduler.schedule(destination, position + 1, false)
        return null
    }

    override fun invoke(listener: Any?) {
        val first = primary as v0_2
        val second = secondary as v0_2
        val player = listener as u0_2
        player.b(position)
        player.v(position, first, second)
    }
}
