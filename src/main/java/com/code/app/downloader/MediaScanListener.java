/*
 * Logs each finished media scan as the scanned path followed by the content URI the scanner
 * returned for it.
 */
package com.code.app.downloader;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // Objects.toString prints "null" when the scanner returned no URI, as happens when a scan
        // fails.
        logging.RxLogger.log("Scanned " + path + ": " + Objects.toString(uri));
    }
}
