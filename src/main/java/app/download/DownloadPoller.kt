/*
 * Checks download state in two hops. The one-argument constructor makes a poller that asks the
 * fetch handler whether downloads are active, with and without added ones, and posts a second
 * poller to the UI handler. That second poller re-arms the manager's active-downloads runnable on
 * its handler wrapper. Each hop re-reads isClosed under the manager's lock and stops once the
 * manager is closed.
 */
package app.download

class DownloadPoller private constructor(val kind: Int, val manager: DownloadManager) : Runnable {

    constructor(manager: DownloadManager) : this(0, manager)

    constructor(manager: DownloadManager, hasActiveIncludingAdded: Boolean, hasActiveExcludingAdded: Boolean) : this(1, manager)

    override fun run() {
        when (kind) {
            0 -> {
                val closed = synchronized(manager.lock) {
                    manager.isClosed
                }
                val handler = manager.fetchHandler
                if (!closed) {
                    val hasActiveIncludingAdded = handler.hasActiveDownloads(true)
                    val hasActiveExcludingAdded = handler.hasActiveDownloads(false)
                    manager.uiHandler.post(DownloadPoller(manager, hasActiveIncludingAdded, hasActiveExcludingAdded))
                }
            }
            else -> {
                // The closed flag is read again because the manager may have closed between the
                // first hop and this one.
                val closed = synchronized(manager.lock) {
                    manager.isClosed
                }
                if (!closed) {
                    val iterator = manager.activeDownloadListeners.iterator()
                    if (iterator.hasNext()) {
                        throw B.i_2.b(iterator)
                    }
                }
                // A third read, since listener handling above can run while the manager is being
                // closed.
                val closedAfterNotify = synchronized(manager.lock) {
                    manager.isClosed
                }
                if (!closedAfterNotify) {
                    val wrapper = manager.handlerWrapper
                    val runnable = manager.activeDownloadsRunnable
                    // Schedule the next active-downloads check in five minutes
                    synchronized(wrapper.lock) {
                        // The wrapper's own closed flag is read under its lock, so nothing is
                        // posted to a handler that has been shut down.
                        if (!wrapper.isClosed) {
                            wrapper.handler.postDelayed(runnable, 300000L)
                        }
                    }
                }
            }
        }
    }
}
