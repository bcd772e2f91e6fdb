/*
 * Listens to stream transfers. When one ends, it removes from the shared activeNetworkCalls queue
 * every NetworkCall whose streamUri equals the string form of the transfer's URI. Only the end
 * callback does any work, and the other callbacks are empty.
 */
package app.playback

import transfer.NetworkStreamSource
import transfer.StreamSource
import transfer.TransferCallback
import transfer.TransferSpec
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Transfer listener: when a transfer from a NetworkStreamSource ends,
 * drops the matching entries from activeNetworkCalls.
 */
class TransferMonitor(private val activeNetworkCalls: ConcurrentLinkedQueue<NetworkCall>) : TransferCallback {
    override fun onTransferInitializing(
        source: StreamSource,
        dataSpec: TransferSpec,
        isLocal: Boolean
    ) {
        // No-op
    }

    override fun onTransferStart(
        source: StreamSource,
        dataSpec: TransferSpec,
        isLocal: Boolean
    ) {
        // No-op
    }

    override fun onBytesTransferred(
        source: StreamSource,
        dataSpec: TransferSpec,
        isLocal: Boolean,
        bytesTransferred: Int
    ) {
        // No-op
    }

    override fun onTransferEnd(
        source: StreamSource,
        dataSpec: TransferSpec,
        isLocal: Boolean
    ) {
        // The end of a transfer is ignored when isLocal is false, and also when the source is not
        // a NetworkStreamSource.
        if (!isLocal) return
        with(source) {
            if (this is NetworkStreamSource) {
                with(dataSpec.uri.toString()) {
                    activeNetworkCalls.apply {
                        // removeAll drops every match, so duplicate entries for one URI all go. If
                        // none match, the queue is left unchanged.
                        removeAll {
                            it.streamUri == this@with
                        }
                    }

                }

            }
        }

    }
}
