/*
 * Carries out one of two edits on a stored download for a FetchManager and reports the outcome
 * through its Handler. Type 0 renames the file through the core. Any other type evicts the
 * download, then swaps its extras in the repository's DAO under the repository lock. Success and
 * failure are each posted as a DispatchTask with a fixed code and the matching callback, so the
 * callbacks run on the handler's thread, and failures inside the try are posted rather than thrown
 * to the caller.
 */
package app.download;

import android.os.Handler;

import androidx.work.B_2;

import java.io.Serializable;

import app.compat.DispatchTask;

import app.download.db.DownloadInfo;

import app.download.db.DownloadRepository;

import com.code.app.downloader.manager.DownloadErrorCallback;

import com.code.app.downloader.manager.NewDownloadHandler;

import com.code.app.downloader.manager.RenameFailureCallback;

import errors.RequestException;

import model.Error;

import fetchcore.ResultListener;

import fetchcore.Extras;

import binding.TextBindingAdapter;

import lang.Unit;

import functions.Thunk;

public final class DownloadActionInvoker implements Thunk {
    public final int type;
    public final FetchManager manager;
    public final int requestId;
    public final Serializable payload;
    public final ResultListener callbackA;
    public final ResultListener callbackB;

    public DownloadActionInvoker(FetchManager manager, int requestId, Serializable payload, ResultListener callbackA, ResultListener callbackB, int type) {
        this.type = type;
        this.manager = manager;
        this.requestId = requestId;
        this.payload = payload;
        this.callbackA = callbackA;
        this.callbackB = callbackB;
    }

    @Override
    public Object invoke() {
        switch (type) {
            case 0:
                FetchManager fetchManager = manager;
                Handler handler = fetchManager.handler;
                int requestId = this.requestId;
                String newName = (String) payload;
                NewDownloadHandler success = (NewDownloadHandler) callbackA;
                RenameFailureCallback failure = (RenameFailureCallback) callbackB;
                try {
                    DownloadInfo downloadInfo = fetchManager.core.renameFile(requestId, newName);
                    handler.post(new DispatchTask(14, success, downloadInfo));
                } catch (Exception ex) {
                    fetchManager.logger.logError("Failed to rename file on download with id " + requestId, ex);
                    // The exception's message is turned into an Error and the exception is kept as
                    // its cause, so the failure callback sees both.
                    Error error = TextBindingAdapter.toError(ex.getMessage());
                    error.setCause(ex);
                    handler.post(new DispatchTask(15, failure, error));
                }
                return Unit.INSTANCE;

            default:

                fetchManager = manager;
                handler = fetchManager.handler;
                requestId = this.requestId;
                Extras requestExtras = (Extras) payload;
                B_2 newDownloadHandler = (B_2) callbackA;
                // callbackA and callbackB are cast to different types in each branch, so the
                // caller must pass callbacks that match the type.
                DownloadErrorCallback errorCallback = (DownloadErrorCallback) callbackB;
                try {
                    DownloadCore core = fetchManager.core;
                    DownloadRepository repository = core.repository;
                    DownloadInfo downloadInfo = repository.getById(requestId);
                    if (downloadInfo != null) {
                        core.evict(com.bumptech.glide.f_2.p(downloadInfo));
                        // Reread after eviction so the missing-record check below sees the record
                        // as eviction left it.
                        downloadInfo = repository.getById(requestId);
                    }
                    if (downloadInfo == null) {
                        // Example: an id of 42 that is absent from the repository throws a
                        // RequestException with the message request_does_not_exist, which the
                        // catch below turns into an Error posted with code 24.
                        throw new RequestException("request_does_not_exist", 0);
                    }
                    DownloadInfo updatedInfo;
                    synchronized (repository.lock) {
                        // replaceExtras can also come back null, which is reported the same way as
                        // a missing download.
                        updatedInfo = repository.dao.replaceExtras(requestId, requestExtras);
                    }
                    if (updatedInfo == null) {
                        throw new RequestException("request_does_not_exist", 0);
                    }
                    handler.post(new DispatchTask(23, newDownloadHandler, updatedInfo));
                } catch (Exception ex) {
                    fetchManager.logger.logError("Failed to replace extras on download with id " + requestId, ex);
                    Error error = TextBindingAdapter.toError(ex.getMessage());
                    error.setCause(ex);
                    handler.post(new DispatchTask(24, errorCallback, error));
                }
                return Unit.INSTANCE;
        }
    }
}
