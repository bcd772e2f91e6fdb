/*
 * Turns a download and a type code into one FetchCallback event when run: 0 added, 1 completed, 2
 * cancelled, 3 paused, 4 resumed, 5 removed, 6 progress, and any other code queued.
 */
package app.download;

import app.download.db.DownloadInfo;

public final class StatusEventDispatcher implements Runnable {
    public final int type;
    /**
     * Called without a null check, so it must be set for every type.
     */
    public final FetchCallback dispatcher;
    public final DownloadInfo download;

    public StatusEventDispatcher(FetchCallback dispatcher, DownloadInfo download, int type) {
        this.type = type;
        this.dispatcher = dispatcher;
        this.download = download;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                dispatcher.onAdded(download);
                return;
            case 1:
                dispatcher.onCompleted(download);
                return;
            case 2:
                dispatcher.onCancelled(download);
                return;
            case 3:
                dispatcher.onPaused(download);
                return;
            case 4:
                dispatcher.onResumed(download);
                return;
            case 5:
                dispatcher.onRemoved(download);
                return;
            case 6:
                dispatcher.onProgress(download);
                return;
            // Codes outside 0 to 6, including negative ones, all report onQueued.
            default:
                dispatcher.onQueued(download);
                return;
        }
    }
}
