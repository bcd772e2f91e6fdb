/*
 * Coroutine exception handler tied to one HlsDownloadTask. Suppose an uncaught failure reaches it
 * while the task is not CANCELLED and the throwable is not a cancellation. Then it logs the
 * failure, sets the task to ERROR and passes the failure to the task's listener with its download
 * id. Cancellations are only logged by message.
 */
package com.code.app.downloader.hls;

import com.code.app.downloader.model.DownloadStatus;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import logging.RxLogger;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class HlsExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public final HlsDownloadTask download;

    public HlsExceptionHandler(HlsDownloadTask download) {
        // Registering under CoroutineExceptionHandler.Key lets the coroutine machinery find this
        // element when it looks up the handler in a context.
        super(CoroutineExceptionHandler.Key);
        this.download = download;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable throwable) {
        HlsDownloadTask download = this.download;
        DownloadStatus status = download.getStatus();
        if (status != DownloadStatus.CANCELLED && !(throwable instanceof CancellationException)) {
            RxLogger.logError(throwable);
            download.setStatus(DownloadStatus.ERROR);
            HlsDownloadListener listener = download.getCallHandle();
            if (listener != null) {
                listener.onError(throwable, download.getDownloadId());
                return;
            }
            return;
        }
        RxLogger.log(throwable.getMessage());
    }
}
