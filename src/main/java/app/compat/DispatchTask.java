package app.compat;

import com.code.app.downloader.manager.DownloadManager;
import com.code.app.downloader.manager.DownloadStatusCallback;
import com.code.app.downloader.manager.QueuedToastCallback;
import com.code.app.downloader.manager.ViewActionCallback;
import com.code.app.downloader.model.DownloadUpdate;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import java.io.File;

/**
 * Runnable that hands a download result to an app callback, selected by {@code kind}, on
 * {@code target} with {@code payload} (the library kinds of this R8-merged class are in
 * DispatchTask.library.java, out of the build).
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 17: {
                checkAndEnqueue();
                return;
            }
            case 21:
            case 22: {
                // The server-response listener takes the response (21) or the error (22).
                ((Func<Object>) target).call(payload);
                return;
            }
            // 14-16, 18 and 23-28: the engine's result or error goes to the app callback.
            case 14:
            case 15:
            case 16:
            case 18:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28: {
                ((Func<Object>) target).call(payload);
                return;
            }
        }
    }

    /**
     * A null downloadInfo does nothing.
     */
    private final void checkAndEnqueue() {
        QueuedToastCallback callback = (QueuedToastCallback) target;
        Download downloadInfo = (Download) payload;
        DownloadManager manager = callback.manager;
        int downloadNum = callback.id;
        DownloadUpdate downloadUpdate = callback.update;
        if (downloadInfo != null) {
            // Only a completed download whose file is missing is enqueued again. Every other
            // status, and a completed download whose file still exists, is retried.
            if (downloadInfo.getStatus() != Status.COMPLETED || new File(downloadInfo.getFile()).exists()) {
                manager.requireEngine().retry(downloadNum, new ViewActionCallback(manager, downloadNum), new DownloadStatusCallback(manager, 1, downloadUpdate));
                return;
            }
            // Completed, but the file is missing: enqueue the download again.
            Request request = downloadInfo.getRequest();
            request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
            manager.requireEngine().enqueue(request, new QueuedToastCallback(manager, downloadUpdate, downloadNum), new DownloadStatusCallback(manager, 0, downloadUpdate));
        }
    }
}
