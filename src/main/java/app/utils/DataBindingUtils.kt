/*
 * Binding helpers with static entry points for ImageView urls and view visibility; setVisibility
 * only forwards to setVisible.
 */
package app.utils

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/** The app's binding adapters: image loading and visibility of bound views. */
object DataBindingUtils {

    @JvmStatic
    fun loadImage(view: ImageView, url: String?) {
        // A null or empty url clears any earlier image instead of starting a Glide load.
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).into(view)
    }

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view takes no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setVisibility(view: View, visible: Boolean) = setVisible(view, visible)
}
