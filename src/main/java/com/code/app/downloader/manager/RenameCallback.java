/*
 * Completion callback for a file rename that receives the failure, or null on success. On failure
 * it reports (original update, null) to the result callback and marks the manager's item at the
 * stored index as ERROR, with an exception naming the target file. On success it calls loadPage
 * and continues in a MediaScanCallback that carries the new path.
 */
package com.code.app.downloader.manager;

import kotlin.jvm.functions.Function2;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import java.io.File;


public final class RenameCallback implements Function1<Throwable, Unit> {

    public final Function2<DownloadUpdate, DownloadUpdate, Unit> callback;

    public final DownloadUpdate update;

    public final DownloadManager manager;

    public final int index;

    public final String oldPath;

    public final String newPath;

    public RenameCallback(Function2<DownloadUpdate, DownloadUpdate, Unit> resultCallback, DownloadUpdate downloadUpdate, DownloadManager downloadManager, int index, String str, String str2) {
        this.callback = resultCallback;
        this.update = downloadUpdate;
        this.manager = downloadManager;
        this.index = index;
        this.oldPath = str;
        this.newPath = str2;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        Throwable th = (Throwable) obj;
        Function2<DownloadUpdate, DownloadUpdate, Unit> resultCallback = this.callback;
        DownloadUpdate downloadUpdate = this.update;
        DownloadManager downloadManager = this.manager;
        int index = this.index;
        if (th != null) {
            resultCallback.invoke(downloadUpdate, null);
            // Looks the item up again by index instead of reusing the captured update; if none is
            // found, no status change is made.
            DownloadUpdate downloadItem = downloadManager.getDownload(index);
            if (downloadItem != null) {
                // Only the file name goes into the message; for example, a new path of
                // /videos/clip.mp4 yields "Could not rename file to clip.mp4".
                File file = new File(this.newPath);
                downloadItem.setError(new Exception("Could not rename file to " + file.getName(), th));
                downloadManager.updateStatus(DownloadStatus.ERROR, downloadItem);
            }
        } else {
            downloadManager.loadPage(false, 0, Integer.MAX_VALUE, new MediaScanCallback(index, resultCallback, downloadManager, downloadUpdate, this.newPath));
        }
        return Unit.INSTANCE;
    }
}
