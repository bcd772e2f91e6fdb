/*
 * Wraps one DownloadClient in a final field so it can be passed around as a single object.
 */
package com.code.app.downloader;

public final class DownloaderHolder {

    public final DownloadClient manager;

    public DownloaderHolder(DownloadClient manager) {
        this.manager = manager;
    }
}
