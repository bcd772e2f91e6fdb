/*
 * Gson TypeToken subclass that keeps List<? extends DownloadUpdate> available at run time, so JSON
 * can be read back as a typed list despite erasure.
 */
package com.code.app.downloader.hls;

import com.code.app.downloader.model.DownloadUpdate;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class DownloadUpdateListType extends TypeToken<List<? extends DownloadUpdate>> {
}
