/*
 * Callbacks an HLS download uses to report its lifecycle, covering connection, downloading,
 * processing, file creation, per-segment progress, cancellation and errors, each keyed by an int
 * id.
 */
package com.code.app.downloader.hls;

import android.net.Uri;

public interface HlsDownloadListener {
    void onCancelled(int downloadId);

    void onProcessing(int downloadId);

    void onFileCreated(int downloadId, Uri desPath, String path, long length);

    void onSegmentProgress(int downloadId, float percentDownloaded, long speed, long downloadedBytes,
                           long totalBytesToDownload, long etaMs, int segmentIndex, int totalSegment, long filePos);

    void onDownloading(int streamId);

    void onError(Throwable e, int streamId);

    void onCancelling(int streamId);

    void onConnecting(int streamId);
}
