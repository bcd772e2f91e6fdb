package com.code.app.downloader.hls;

import com.code.app.downloader.model.DownloadStatus;

import coroutine.AbstractContextElement;
import coroutine.CoroutineContext;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class HlsExceptionHandler extends AbstractContextElement implements CoroutineExceptionHandler {

    public final HlsDownloadTask download;

    public HlsExceptionHandler(HlsDownloadTask download) {
        super(kotlinx.coroutines.w_2.c);
        this.download = download;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable throwable) {
        HlsDownloadTask download = this.download;
        DownloadStatus status = download.status;
        // A cancelled task or a CancellationException is an expected stop, so it neither sets
        // ERROR nor reaches onError. Only its message is passed on.
        if (status != DownloadStatus.CANCELLED && !(throwable instanceof CancellationException)) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q();
            // Status is set before onError, so a listener that reads the task already sees ERROR.
            download.setStatus(DownloadStatus.ERROR);
            HlsDownloadListener listener = download.callHandle;
            if (listener != null) {
                listener.onError(throwable, download.downloadId);
                return;
            }
            return;
        }
        io.reactivex.rxjava3.internal.operators.observable.a_2.r(new Object[]{throwable.getMessage()});
    }
}
