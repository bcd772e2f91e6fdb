/*
 * Function3 that consumes a result given as response headers, content length and error, in one of
 * two modes set by the constructor. Mode 0 builds a FileInfo carrying the resolved redirect URL,
 * the content-disposition value, the length and the path, and passes it to a DownloadCallback.
 * Mode 1 launches a PrepareDownloadTask on the IO dispatcher in the manager's scope. In both
 * modes, null headers mean failure: mode 0 passes the error to the callback, and mode 1 records it
 * on the DownloadUpdate and sets ERROR.
 */
package com.code.app.downloader.manager;

import com.code.app.downloader.DownloadCallback;
import com.code.app.downloader.model.DownloadData;
import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.downloader.model.FileInfo;

import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function3;
import com.code.domain.app.model.Dimensions;
import logging.RxLogger;

import java.util.List;
import java.util.Map;



public final class DownloadResultHandler implements Function3<Object, Object, Object, Object> {

    /**
     * Set to 0 by the DownloadCallback constructor and to 1 by the DownloadManager constructor;
     * invoke treats every non-zero value like 1.
     */
    public final int mode;

    public final Object owner;

    public final Object first;

    public final Object second;

    public DownloadResultHandler(DownloadCallback owner, String str, DownloadManager downloadManager, String str2) {
        this.mode = 0;
        this.owner = owner;
        // In mode 0, first is the requested URL and second is the local path copied into the
        // FileInfo.
        this.first = str;
        this.second = str2;
    }

    public DownloadResultHandler(DownloadManager downloadService, DownloadUpdate downloadUpdate, DownloadData downloadData) {
        this.mode = 1;
        this.owner = downloadService;
        this.first = downloadUpdate;
        this.second = downloadData;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0: {
                DownloadCallback callback = (DownloadCallback) this.owner;
                String url = (String) this.first;
                String path = (String) this.second;
                Map<String, List<String>> headers = (Map) obj;
                // Unboxed even on failure, so the length argument must never be null.
                long length = ((Long) obj2).longValue();
                Throwable error = (Throwable) obj3;
                // The headers decide success; when they are present, any error argument is
                // ignored.
                if (headers != null) {
                    String redirectUrl = DownloadManager.resolveRedirectUrl(url, headers);
                    String disposition = DownloadManager.parseContentDisposition(headers);
                    // Only the URL, redirect URL, length, disposition and path come from the
                    // request; every other field is a zero, empty or null default, including 0x0
                    // dimensions.
                    callback.invoke(new FileInfo(url, redirectUrl, length, false, new Dimensions(0, 0), null, null, "",
                            null, disposition, null, path, false, false, false, false, false, null,
                            0, false, false, null, false, 0L, null, 0L, null), null);
                } else {
                    callback.invoke(null, error);
                }
                return Unit.INSTANCE;
            }
            default: {
                DownloadManager manager = (DownloadManager) this.owner;
                DownloadUpdate downloadItem = (DownloadUpdate) this.first;
                DownloadData downloadData = (DownloadData) this.second;
                Map<String, List<String>> info = (Map) obj;
                long length = ((Long) obj2).longValue();
                Throwable ex3 = (Throwable) obj3;
                if (info != null) {
                    String url = downloadData.getDownloadUrl();
                    String redirectUrl = DownloadManager.resolveRedirectUrl(url, info);
                    String disposition = DownloadManager.parseContentDisposition(info);
                    CoroutineScope dispatcher = manager.getScope();
                    // Preparation runs on the IO dispatcher inside the manager's scope, so invoke
                    // returns without waiting for it.
                    BuildersKt.launch(dispatcher, Dispatchers.getIO(), CoroutineStart.DEFAULT, new PrepareDownloadTask(
                            manager,
                            downloadData,
                            redirectUrl,
                            downloadItem,
                            disposition,
                            null
                    ));
                } else {
                    // The error is attached before updateStatus, so the item already carries it
                    // when its status becomes ERROR.
                    downloadItem.setError(ex3);
                    manager.updateStatus(DownloadStatus.ERROR, downloadItem);
                    RxLogger.logError(ex3);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
