/*
 * Builds and shows a one-time promotional dialog on MainActivity from a Promotion. loadIconAndShow
 * fetches the optional header icon with Glide, or goes straight to showPromotion without it.
 * showPromotion fills a DialogBuilder with title, message, up to three buttons, a header style and
 * an optional auto-sliding image banner. It then shows a ContentDialog and saves the promotion id.
 * promoShown limits each instance to a single dialog, and preferences must be assigned before
 * showPromotion runs, as ServiceProvider does. openUrl is a static helper that opens a link from
 * any Context.
 */
package app.promotion

import adapter.BannerAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import callback.BannerCallback
import com.code.app.databinding.DialogPromotionBannerBinding
import com.bumptech.glide.Glide
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.Promotion
import dialog.ContentDialog
import dialog.DialogBuilder
import dimension.DimensionUtils
import app.gallery.PlaybackHelper
import header.HeaderStyle
import app.holder.PagingHelper
import model.BannerItem
import model.BannerType
import app.purchase.AdsEligibility

class PromotionDialog(@JvmField val adSettings: AdsEligibility) {

    /**
     * Set by the first showPromotion call that passes the activity check and never reset, so every
     * later call on the same instance returns early.
     */
    @JvmField
    var promoShown = false
    /**
     * The Java getter is renamed because the explicit getPreferences() below would otherwise clash
     * with the property's generated getter of the same JVM name.
     */
    @get:JvmName("preferencesValue")
    lateinit var preferences: SharedPreferences

    /** The ads state that decides whether a promotion may show (also named config). */
    val config: AdsEligibility
        get() = adSettings

    /** Whether this instance has shown its promotion (also named isShowing). */
    val isShowing: Boolean
        get() = promoShown

    /**
     * Returns the same object as getPreferences(); both throw UninitializedPropertyAccessException
     * if preferences was never assigned.
     */
    fun preferences(): SharedPreferences = preferences

    fun getPreferences(): SharedPreferences = preferences

    fun loadIconAndShow(
        activity: MainActivity,
        promotion: Promotion,
        headerBackground: Drawable?
    ) {

        // Kotlin's `or` evaluates both sides; if either is true, nothing is loaded or shown.
        if (activity.isFinishing or activity.isDestroyed) {
            return
        }

        val url = promotion.iconUrl
        if (!TextUtils.isEmpty(url)) {
            // Glide is bound to the application context, so the load is not cancelled with the
            // activity, and showPromotion checks the activity state again when it runs.
            Glide.with(activity.applicationContext)
                .load(url)
                .into(PromotionIconListener(this, activity, promotion, headerBackground))
        } else {
            // With no icon URL the header later falls back to the title style.
            showPromotion(activity, promotion, headerBackground, null)
        }
    }

    fun showPromotion(
        activity: MainActivity,
        promotion: Promotion,
        headerBackground: Drawable?,
        headerIcon: Drawable?
    ) {

        if (activity.isFinishing or activity.isDestroyed) {
            return
        }

        if (promoShown) {
            return
        }

        // The flag is set before anything is built, so a failure inside the try still counts as
        // shown and this instance will not try again.
        promoShown = true

        val applicationContext = activity.applicationContext

        try {
            val builder = DialogBuilder(activity)
            builder.cancelable = true
            builder.cancelableOnTouchOutside = true
            builder.fullscreen = false

            if (!promotion.title.isNullOrEmpty()) {
                builder.title = promotion.title.toString()
            }

            if (!promotion.message.isNullOrEmpty()) {
                builder.message = promotion.message.toString()
            }

            if (!promotion.cta.isNullOrEmpty()) {
                builder.ctaText = promotion.cta.toString()
                builder.ctaAction = ActionHandler(this, promotion, applicationContext, 0)
            }

            // The button listeners are told apart by their integer: neutral 0, negative 1 and the
            // default OK button 2.
            if (!promotion.btnNeu.isNullOrEmpty()) {
                builder.neutralText = promotion.btnNeu.toString()
                builder.neutralAction = PromotionDialogListener(this, 0)
            }

            if (!promotion.btnNeg.isNullOrEmpty()) {
                builder.negativeText = promotion.btnNeg.toString()
                builder.negativeAction = PromotionDialogListener(this, 1)
            }

            // Only when all three labels are null is a single OK button added, so a promotion that
            // defines no buttons still gets one that dismisses it.
            if (promotion.cta == null && promotion.btnNeg == null && promotion.btnNeu == null) {
                builder.negativeText = activity.getString(R.string.btn_ok)
                builder.negativeAction = PromotionDialogListener(this, 2)
            }

            if (headerIcon != null) {
                builder.icon = headerIcon
                builder.style = HeaderStyle.HEADER_WITH_ICON
            } else {
                builder.style = HeaderStyle.HEADER_WITH_TITLE
            }

            // A missing background drawable is replaced by a solid accent colour.
            if (headerBackground == null) {
                builder.headerColor = ContextCompat.getColor(activity, R.color.colorAppAccentNight)
            } else {
                builder.headerBackground = headerBackground
            }

            val bannerComponent = promotion.banners
            if (!bannerComponent.isNullOrEmpty()) {

                val layoutInflater = activity.layoutInflater

                DialogPromotionBannerBinding.inflate(
                    layoutInflater
                )

                val bannerViewHolder = DialogPromotionBannerBinding.inflate(
                    layoutInflater
                )

                val bannerView = bannerViewHolder.bannerPager as com.code.app.easybanner.view.BannerViewPager

                val widthPixels: Int
                // getRealMetrics reports the full display including system bars, so these are
                // physical screen sizes in pixels.
                val outMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(outMetrics)
                widthPixels = outMetrics.widthPixels

                val outMetrics1 = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(outMetrics1)
                val heightPixels = outMetrics1.heightPixels

                // 55% of screen height
                if (heightPixels > widthPixels) {
                    val outMetrics2 = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getRealMetrics(outMetrics2)
                    val height = outMetrics2.heightPixels
                    // Example: a 1080×2400 portrait screen gives 2400*55/100 = 1320 px of banner
                    // height, with width -1 meaning MATCH_PARENT; in landscape the inflated layout
                    // params are kept.
                    val bannerHeight = (height * 55 / 100)
                    bannerView.layoutParams = FrameLayout.LayoutParams(-1, bannerHeight)
                }

                // The inflated container becomes the dialog's custom content, padded by 10 dp at
                // the top only.
                builder.container = bannerViewHolder.container as FrameLayout

                builder.paddingLeft = DimensionUtils.dpToPx(activity, 0)
                builder.paddingRight = DimensionUtils.dpToPx(activity, 0)
                builder.paddingTop = DimensionUtils.dpToPx(activity, 10)
                builder.paddingBottom = DimensionUtils.dpToPx(activity, 0)

                val bannerAdapter = BannerAdapter(activity, BannerCallback(6))

                // PlaybackHelper wraps the pager and adapter; inside apply, extra is cast to the
                // banner pager to set its transition interval and page margin.
                val bannerHelper = PlaybackHelper(bannerView, bannerAdapter).apply {

                    val transitionInterval = 1000

                    val bannerViewPager =
                        this.extra as com.code.app.easybanner.view.BannerViewPager?
                    bannerViewPager?.setTransitionInterval(transitionInterval)

                    // Start
                    startAutoSlide()
                    refresh()

                    enabled = true

                    val dpToPx = com.bumptech.glide.e_2.j(10)

                    val ext = this.extra as com.code.app.easybanner.view.BannerViewPager?
                    ext?.setPageMargin(dpToPx)

                    // Update data
                    val toBannerItem = bannerComponent.map {
                        // Each banner string becomes one image item, in the same order as
                        // promotion.banners.
                        BannerItem().apply {
                            url = it
                            type = BannerType.IMAGE
                            sizeMode = 1
                            margin = com.bumptech.glide.e_2.j(12)
                        }
                    }
                    // The items are handed over after auto-slide and refresh have already been
                    // started.
                    updateBannerItems(toBannerItem)
                }

                // The click listener is attached to the helper's adapter, cast back to
                // BannerAdapter.
                PromotionBannerClickListener(promotion, this, applicationContext).let {
                    (bannerHelper.adapter as BannerAdapter).listener = it
                }
            }

            ContentDialog(builder).show()

            // The id is saved only after show() returns without throwing; apply() writes it to
            // disk in the background.
            preferences.edit().putString("LAST_PROMOTION_PREF_KEY", promotion.id).apply()
        } catch (error: Throwable) {
            // Any Throwable from building or showing ends here, including one raised by an
            // unassigned preferences field.
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
    }

    companion object {

        @JvmStatic
        fun openUrl(context: Context, url: String) {
            try {
                // An empty URL is ignored and nothing is started.
                if (url.isNotEmpty()) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // NEW_TASK is required when context is not an Activity, for example an
                    // application context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            } catch (error: Throwable) {
                // Failures such as no app handling the URI are caught here.
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
            }
        }
    }
}
