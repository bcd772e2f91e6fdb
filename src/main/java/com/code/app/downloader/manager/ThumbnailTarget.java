/*
 * Glide target of a fixed size that receives a thumbnail and then posts the completed-download
 * notification through DownloadNotifier. The notification uses the same context, config, update,
 * file name and thumbnail path. A loaded BitmapDrawable supplies its bitmap, while a failed load
 * posts the notification with a null bitmap. The notification is therefore posted on success and
 * on failure alike.
 */
package com.code.app.downloader.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.code.app.downloader.model.DownloadConfig;
import com.code.app.downloader.model.DownloadUpdate;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public final class ThumbnailTarget extends CustomTarget<Drawable> {

    public final Context context;

    public final DownloadNotifier manager;

    public final DownloadConfig config;

    public final DownloadUpdate update;

    public final String fileName;

    public final String thumbnailPath;

    public ThumbnailTarget(int width, int height, DownloadNotifier manager, Context context, DownloadConfig config, DownloadUpdate update, String fileName, String thumbnailPath) {
        // The width and height are the size requested from Glide for this target.
        super(width, height);
        this.manager = manager;
        this.context = context;
        this.config = config;
        this.update = update;
        this.fileName = fileName;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        String str = this.thumbnailPath;
        this.manager.showCompletedNotification(this.context, this.config, this.update, this.fileName, str, null);
    }

    /**
     * Nothing to release here, because the drawable is only handed on to the notifier and never
     * stored by this target.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
        Drawable drawable = obj;
        // Only a BitmapDrawable supplies a bitmap; any other drawable type posts the notification with no bitmap.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            this.manager.showCompletedNotification(this.context, this.config, this.update, this.fileName, this.thumbnailPath, bitmap);
        } else {
            this.manager.showCompletedNotification(this.context, this.config, this.update, this.fileName, this.thumbnailPath, null);
        }
    }
}
