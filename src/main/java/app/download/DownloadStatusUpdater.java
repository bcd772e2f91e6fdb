/*
 * Reads one download by id from the repository and posts it with code 17 to the listener through
 * the FetchManager's Handler, so the listener sees the record on the handler's thread rather than
 * the caller's.
 */
package app.download;

import app.download.db.DownloadInfo;

import app.compat.DispatchTask;

import com.code.app.downloader.manager.QueuedToastCallback;

import lang.Unit;

import functions.Thunk;

public final class DownloadStatusUpdater implements Thunk {
    public final FetchManager manager;
    public final int id;
    public final QueuedToastCallback listener;

    public DownloadStatusUpdater(FetchManager manager, int id, QueuedToastCallback listener) {
        this.manager = manager;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public Object invoke() {
        FetchManager fetchManager = manager;
        DownloadInfo downloadInfo = fetchManager.core.repository.getById(id);
        fetchManager.handler.post(new DispatchTask(17, listener, downloadInfo));
        return Unit.INSTANCE;
    }
}
