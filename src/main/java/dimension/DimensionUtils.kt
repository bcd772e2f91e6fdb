package dimension

import android.content.Context
import com.bumptech.glide.MediaUrlUtils

/** dp to px (MediaUrlUtils.dpToPx; the context is not needed). */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = MediaUrlUtils.dpToPx(dp)
}
