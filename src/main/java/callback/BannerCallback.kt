package callback

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.code.app.easybanner.BannerItem

/** Loads a banner page's image (kind 6: the promotion banners). */
class BannerCallback(private val kind: Int) : (ImageView, BannerItem) -> Unit {
    override fun invoke(view: ImageView, item: BannerItem) {
        Glide.with(view).load(item.url).into(view)
    }
}
