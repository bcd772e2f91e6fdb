package app.promotion

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/** What an app or promotion image shows while it loads. */
object PromotionPlaceholders {
    @JvmField
    val PLACEHOLDER = ColorDrawable(Color.LTGRAY)
}
