package app.task

import android.widget.ImageView
import com.bumptech.glide.Glide

object Closeables {
    /** Loads the image at url into the view. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }
}
