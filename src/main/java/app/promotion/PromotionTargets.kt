package app.promotion

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.code.app.easybanner.BannerItem
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.Promotion

/** The promotion's header image: loaded or not, the icon is loaded next and the dialog shown. */
class PromotionImageTarget(
    private val dialog: PromotionDialog,
    private val activity: MainActivity,
    private val promotion: Promotion
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        dialog.loadIconAndShow(activity, promotion, resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        dialog.loadIconAndShow(activity, promotion, null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

/** The promotion's icon: loaded or not, the dialog is shown with the header background. */
class PromotionIconListener(
    private val dialog: PromotionDialog,
    private val activity: MainActivity,
    private val promotion: Promotion,
    private val headerBackground: Drawable?
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        dialog.showPromotion(activity, promotion, headerBackground, resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        dialog.showPromotion(activity, promotion, headerBackground, null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

/** A tap on a promotion banner counts as taking the promotion: it opens its link. */
class PromotionBannerClickListener(
    private val promotion: Promotion,
    private val dialog: PromotionDialog,
    private val context: Context
) : (BannerItem, Int) -> Unit {
    override fun invoke(item: BannerItem, position: Int) {
        ActionHandler(dialog, promotion, context, 0).invoke(null)
    }
}
