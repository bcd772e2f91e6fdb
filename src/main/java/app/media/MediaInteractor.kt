/*
 * Queues every request on one background thread, so requests run one at a time in call order, and
 * posts each outcome to the main looper.
 */
package app.media

import android.app.WallpaperManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Sets an image file as the wallpaper off the main thread and reports the result on it.
 */
class MediaInteractor @Inject constructor(private val context: Context) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * source is invoked on the worker thread; the callback gets (true, null) on success, or (null,
     * error) for any Throwable.
     */
    fun setWallpaper(source: () -> Uri, callback: (Boolean?, Throwable?) -> Unit) {
        executor.execute {
            try {
                context.contentResolver.openInputStream(source()).use { input ->
                    WallpaperManager.getInstance(context).setStream(input)
                }
                mainHandler.post { callback(true, null) }
            } catch (e: Throwable) {
                mainHandler.post { callback(null, e) }
            }
        }
    }

    fun release() {
        // After shutdown, queued tasks still finish, but a later setWallpaper call throws
        // RejectedExecutionException.
        executor.shutdown()
    }
}
