/*
 * Adapts the boxed arguments of ProgressCallback.onProgress to
 * HlsDownloadListener.onSegmentProgress for one HlsDownloadTask. The mode chosen at construction
 * picks which listener of the task receives each event: mode 1 reads getStorage(), and any other
 * mode reads getCallHandle(). The listener is fetched from the task on every call. Replacing or
 * clearing it on the task therefore takes effect on the next progress report, and a null listener
 * drops the event.
 */
package com.code.app.downloader.hls;

import callback.ProgressCallback;

public final class HlsProgressForwarder implements ProgressCallback {

    /**
     * Only the value 1 changes behaviour; 0 and every other value forward to getCallHandle().
     */
    public final int mode;

    public final HlsDownloadTask download;

    public HlsProgressForwarder(HlsDownloadTask download, int mode) {
        this.mode = mode;
        this.download = download;
    }

    @Override
    public final void onProgress(Integer num, Float f, Long rate, Long downloaded, Long total, Long remaining, Integer index, Integer count, Long position) {
        switch (this.mode) {
            case 0: {
                // Each boxed argument is unboxed here, so a null in any of them throws
                // NullPointerException before a listener is reached.
                int downloadId = num;
                float percent = f.floatValue();
                long speed = rate;
                long downloadedBytes = downloaded;
                long totalBytes = total;
                long etaMs = remaining;
                int segmentIndex = index;
                int totalSegments = count;
                long filePos = position;
                HlsDownloadTask download = this.download;
                HlsDownloadListener hlsDownloadListener = download.getCallHandle();
                if (hlsDownloadListener != null) {
                    hlsDownloadListener.onSegmentProgress(downloadId, percent, speed, downloadedBytes, totalBytes, etaMs, segmentIndex, totalSegments, filePos);
                    break;
                }
                break;
            }
            case 1: {
                int downloadId = num;
                float percent = f.floatValue();
                long speed = rate;
                long downloadedBytes = downloaded;
                long totalBytes = total;
                long etaMs = remaining;
                int segmentIndex = index;
                int totalSegments = count;
                long filePos = position;
                HlsDownloadTask download2 = this.download;
                // Same payload as the other branches; only the source of the listener differs.
                HlsDownloadListener hlsDownloadListener2 = download2.getStorage();
                if (hlsDownloadListener2 != null) {
                    hlsDownloadListener2.onSegmentProgress(downloadId, percent, speed, downloadedBytes, totalBytes, etaMs, segmentIndex, totalSegments, filePos);
                    break;
                }
                break;
            }
            default: {
                int downloadId = num;
                float percent = f.floatValue();
                long speed = rate;
                long downloadedBytes = downloaded;
                long totalBytes = total;
                long etaMs = remaining;
                int segmentIndex = index;
                int totalSegments = count;
                long filePos = position;
                HlsDownloadTask download3 = this.download;
                HlsDownloadListener hlsDownloadListener3 = download3.getCallHandle();
                if (hlsDownloadListener3 != null) {
                    hlsDownloadListener3.onSegmentProgress(downloadId, percent, speed, downloadedBytes, totalBytes, etaMs, segmentIndex, totalSegments, filePos);
                    break;
                }
                break;
            }
        }
    }
}
