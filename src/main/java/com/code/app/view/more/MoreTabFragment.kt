/*
 * Builds the More tab, a fragment that inflates its layout into a binding, wires the toolbar and a
 * menu adapter in setupViews, and rebuilds the menu list in refreshMenuItems from the remote
 * config in ContentSelectorCache and the ads eligibility held by menuManager. Purchases go from
 * showPurchaseSheet to launchPurchase. launchPurchase checks the store billing service and the
 * BillingManager connection, then hands the product to the connector's service.
 * runWhenBillingReady posts a delayed task, then runs a callback at once or queues it on the
 * billing manager. onResume retints the premium toolbar icon, and the companion opens a store page
 * with a web fallback.
 */
package com.code.app.view.more

import app.purchase.AdsEligibility
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.code.app.databinding.FragmentMoreTabBinding as e0_2
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.bumptech.glide.c_2
import com.code.app.R
import com.code.app.sheetview.SheetView
import com.code.app.view.base.BaseTabFragment
import com.code.app.view.main.MainActivity
import com.code.domain.app.model.App
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.material.appbar.AppBarLayout
import config.ContentSelectorCache
import core.NavigationHost
import dialogs.ErrorDialogs
import app.runner.DispatchRunnable
import app.gallery.DispatchLambda
import app.promotion.ActionHandler
import app.promotion.ActionRunnable
import inject.LazyProvider
import managers.MoreMenuManager
import app.view.more.ActivityUtils
import app.view.more.MoreActionHandler
import menu.MoreItemType
import menu.MoreLayoutTypeResolver
import app.view.more.MoreLinkHandler
import menu.MoreMenuAdapter
import menu.MoreMenuItem
import app.view.more.MoreMenuListener
import app.view.more.MoreTabAction
import menu.MoreTabCallback
import products.ProductIds
import purchase.PurchaseCallback
import support.PreferenceNames
import javax.inject.Inject
import app.list.FragmentNavigator
import com.code.app.view.main.reward.RewardManager
import app.view.more.PurchaseSheetAction

/**
 * Dependencies arrive through field injection, so every injected lateinit field must be set before
 * setupViews or any billing method runs. adapter, viewModel and binding are instead set by
 * createView and setupViews.
 */
@Suppress("TooManyFunctions")
class MoreTabFragment : BaseTabFragment() {

    /**
     * Supplies the item list, context and ads eligibility that refreshMenuItems reads. Its items
     * list is cleared and refilled in place on each refresh.
     */
    @Inject
    lateinit var menuManager: MoreMenuManager

    /**
     * Lazily provided, and every use calls get(), so the BillingManager is resolved only when a
     * billing path is reached.
     */
    @Inject
    lateinit var iabManager: LazyProvider<BillingManager>

    /**
     * Typed as Any. rewardAdManager reads it as a RewardManager provider through an unchecked
     * cast, so the injected binding must really provide that type, or a ClassCastException appears
     * only when the provided value is used.
     */
    @Inject
    lateinit var iabManagerBackup: LazyProvider<Any>

    /**
     * Typed as Any and reread as a FragmentNavigator provider by the navigator property. The same
     * unchecked-cast rule applies as for iabManagerBackup.
     */
    @Inject
    lateinit var iabManagerFallback: LazyProvider<Any>

    /** The reward manager (injected as iabManagerBackup). */
    @Suppress("UNCHECKED_CAST")
    val rewardAdManager: LazyProvider<RewardManager>
        get() = iabManagerBackup as LazyProvider<RewardManager>

    /** The fragment navigator (injected as iabManagerFallback). */
    @Suppress("UNCHECKED_CAST")
    val navigator: LazyProvider<FragmentNavigator>
        get() = iabManagerFallback as LazyProvider<FragmentNavigator>

    lateinit var adapter: MoreMenuAdapter

    /**
     * Set in setupViews and read by refreshMenuItems for its reset target, so refreshMenuItems
     * must not run before setupViews.
     */
    lateinit var viewModel: MoreMenuViewModel

    /**
     * Assigned only in createView. setupViews and onResume read its toolbar field F_3 and its list
     * field e.
     */
    lateinit var binding: e0_2

    /**
     * Looks up the required children in order: app bar, list, frame, toolbar. id always holds the
     * ID of the current lookup, so when one comes back null the exception below names exactly that
     * missing view. The binding is built and the root returned only when all four are found.
     */
    override fun createView(): View {
        val view = layoutInflater.inflate(2131558498, null, false)
        var id = 2131361923
        if (c_2.i<AppBarLayout>(2131361923, view) != null) {
            id = 2131362270
            val recyclerView = c_2.i<RecyclerView>(2131362270, view)
            if (recyclerView != null) {
                id = 2131362625
                val frame = c_2.i<FrameLayout>(2131362625, view)
                if (frame != null) {
                    id = 2131362670
                    val toolbar = c_2.i<Toolbar>(2131362670, view)
                    if (toolbar != null) {
                        // The root is cast directly, so the inflated layout's top element must be
                        // a ConstraintLayout.
                        val root = view as ConstraintLayout
                        binding = e0_2(root, recyclerView, frame, toolbar)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun releaseResources() {
    }

    override fun runWhenBillingReady() {
        // This delayed task is posted on the main thread two seconds later no matter what state
        // billing is in.
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(this, 14), 2000L)

        // Run the callback now if billing is ready, otherwise queue it once
        val billingManager = iabManager.get()
        val callback = MoreTabCallback(this, 2)
        val pendingActions = billingManager.pendingActions
        if (!billingManager.isReady) {
            // Queued only when pendingActions has no equal callback. The method then returns
            // without running it, leaving it in the billing manager's queue.
            if (!pendingActions.contains(callback)) {
                pendingActions.add(callback)
            }
            return
        }
        callback.invoke()
    }

    override fun setupViews() {
        (binding.F_3 as Toolbar).setOnMenuItemClickListener(MoreMenuListener(this))
        if ("internet".contains("_kc", false)) {
            (binding.F_3 as Toolbar).title = getString(R.string.settings)
        }

        val model = getViewModel(MoreMenuViewModel::class.java)
        viewModel = model as MoreMenuViewModel

        val recyclerView = binding.e as RecyclerView
        adapter = MoreMenuAdapter(recyclerView, R.layout.list_item_more_tab, model, this, null, null, null, 0)
        val layoutTypeResolver = MoreLayoutTypeResolver(0)
        layoutTypeResolver.mapLayout(0, R.layout.list_item_more_tab)
        layoutTypeResolver.mapLayout(1, R.layout.item_more_app_adapter)
        adapter.layoutTypeResolver = layoutTypeResolver

        adapter.loadMoreEnabled = false
        adapter.itemClickListener = MoreMenuListener(this)
    }

    /**
     * Chooses the product first. When the config flag ibsub is set, a null id defaults to
     * SUBSCRIPTION_PRIMARY and a given id is kept. When it is clear, any argument is replaced by
     * the fixed remove-ads product id, so launchPurchase(null) with ibsub false buys that product.
     */
    fun launchPurchase(subscriptionId: String?) {
        var id = subscriptionId
        if (ContentSelectorCache.config.ibsub) {
            if (id == null) {
                id = ProductIds.SUBSCRIPTION_PRIMARY
            }
        } else {
            id = "com.downloader.videodownloader.imagedownload.filedownloader.remove_ads"
        }
        val activity = activity
        // With no attached activity the method does nothing and shows no error.
        if (activity != null) {
            val billingManager = iabManager.get()
            val callback = PurchaseCallback(activity, 17)
            val context = billingManager.context
            val packageManager = context.packageManager

            // Billing needs the Play Store billing service and a connected client
            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            intent.setPackage("com.android.vending")
            val list: List<ResolveInfo>? = packageManager.queryIntentServices(intent, 0)
            // Stops with an error dialog in three cases: no service answers the bind intent (a
            // null list counts as zero), the connector is null, or the client is not connected.
            // The purchase callback is not installed in that case.
            if (!((list?.size ?: 0) > 0 && billingManager.connector != null && billingManager.isConnected)) {
                val error = Exception("Billing is not supported")
                ErrorDialogs.show(activity, null, DispatchLambda(error, 5))
                return
            }
            // The callback is stored before the product check, so it stays set even when the
            // product is rejected below.
            billingManager.purchaseCallback = callback
            billingManager.productListProvider

            // Only the two subscription ids use the "subs" type. Every other id, including the
            // remove-ads one, goes as "inapp". The two branches differ only in that type string.
            if (listOf(ProductIds.SUBSCRIPTION_PRIMARY, ProductIds.SUBSCRIPTION_SECONDARY).contains(id)) {
                val connector = billingManager.connector
                if (connector != null) {
                    val service = connector.a()
                    // When d(id) returns false, the error is posted through ActionRunnable with
                    // the same type string and the method returns. Otherwise e is called with the
                    // activity, id and type.
                    if (!service.d(id)) {
                        val error = Exception("Google billing service is not ready yet for this product. Ensure the App version has been published.")
                        c_2.k().post(ActionRunnable("subs", activity, error, 11))
                        return
                    }
                    service.e(activity, id, "subs")
                    return
                }
            } else {
                val connector = billingManager.connector
                if (connector != null) {
                    val service = connector.a()
                    if (!service.d(id)) {
                        val error = Exception("Google billing service is not ready yet for this product. Ensure the App version has been published.")
                        c_2.k().post(ActionRunnable("inapp", activity, error, 11))
                        return
                    }
                    service.e(activity, id, "inapp")
                    return
                }
            }
        }
    }

    /**
     * Icon and tint follow the same three-way choice. isExceptionalPremium false gives the first
     * pair. It true, with hasUnclaimedReward true and isRewardedPremium false, gives the third
     * pair. Any other true case gives the second, e.g. true, true, true picks the second icon and
     * colour.
     */
    override fun onResume() {
        super.onResume()
        // Skipped while the fragment is detached, since requireContext would throw.
        if ((binding.F_3 as Toolbar).menu != null && context != null) {
            val context = requireContext()
            val menu = (binding.F_3 as Toolbar).menu
            if (menu != null) {
                val item = menu.findItem(R.id.action_premium)
                if (item != null) {
                    val isExceptionalPremium = k1_2.l(context)
                    // The flag is read from the default-named shared preferences under a key taken
                    // from a string resource, and is false when absent.
                    val hasUnclaimedReward = context.getSharedPreferences(PreferenceNames.defaultName(context), 0)
                        .getBoolean(context.getString(2131952332), false)
                    val isRewardedPremium = k1_2.k(context)
                    var iconRes: Int
                    if (!isExceptionalPremium) {
                        iconRes = 2131231086
                    } else {
                        iconRes = 2131231288
                        if (hasUnclaimedReward && !isRewardedPremium) {
                            iconRes = 2131231289
                        }
                    }
                    item.setIcon(iconRes)
                    val icon = item.icon
                    if (icon != null) {
                        var colorRes: Int
                        if (!isExceptionalPremium) {
                            colorRes = 2131099782
                        } else {
                            colorRes = 2131099752
                            if (hasUnclaimedReward && !isRewardedPremium) {
                                colorRes = 2131099774
                            }
                        }
                        val color = ContextCompat.getColor(context, colorRes)
                        // SRC_ATOP paints the chosen colour over the drawable only where the
                        // drawable already has pixels, keeping its shape.
                        icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
    }

    /**
     * With ibsub clear, the sheet is skipped and launchPurchase(null) runs straight away, which
     * then buys the remove-ads product.
     */
    fun showPurchaseSheet() {
        val ibsub = ContentSelectorCache.config.ibsub
        var sheet: SheetView? = null
        if (ibsub) {
            // The drawer is toggled only when the host is a NavigationHost, and the cast then
            // assumes that host is a MainActivity.
            val host = activity as? NavigationHost
            if (host != null) {
                (host as MainActivity).toggleNavigationDrawer()
            }
            val view = layoutInflater.inflate(R.layout.bottom_sheet_purchase, null, false)
            val btnRemoveForever = view.findViewById<Button>(R.id.btnRemoveForever)!!
            val btnRemoveMonthly = view.findViewById<Button>(R.id.btnRemoveMonthly)!!
            // Prices come from the billing manager's products. A product it cannot return shows
            // the fixed fallback price on its button instead.
            val foreverProduct = iabManager.get().getProduct(ProductIds.SUBSCRIPTION_PRIMARY)
            val removeForever = if (foreverProduct != null) foreverProduct.price else "$2.99"
            val monthlyProduct = iabManager.get().getProduct(ProductIds.SUBSCRIPTION_SECONDARY)
            val removeMonthly = if (monthlyProduct != null) monthlyProduct.price else "$1.99"
            btnRemoveForever.text = getString(R.string.prefs_content_one_time, removeForever)
            btnRemoveMonthly.text = getString(R.string.prefs_content_monthly, removeMonthly)
            val attachContent = DispatchLambda(view, 4)
            val hostActivity = activity
            // Without an activity the sheet stays null, yet the listeners below are still created
            // with that null sheet.
            if (hostActivity != null) {
                sheet = SheetView.create(hostActivity)
                attachContent.invoke(sheet)
                sheet.show(null)
            }

            // PurchaseSheetAction receives the sheet, the fragment and an index: 0 for cancel, 1
            // for restore, 2 for the one-time button, 3 for the monthly button.
            view.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener(PurchaseSheetAction(sheet, this, 0))
            view.findViewById<TextView>(R.id.btnRestorePurchases)!!.setOnClickListener(PurchaseSheetAction(sheet, this, 1))
            btnRemoveForever.setOnClickListener(PurchaseSheetAction(sheet, this, 2))
            btnRemoveMonthly.setOnClickListener(PurchaseSheetAction(sheet, this, 3))
            return
        }
        launchPurchase(null)
    }

    /**
     * Returns unless hosted by MainActivity. Otherwise it may toggle the drawer, then passes 300
     * ms and MoreTabCallback code 1 to f_2.h. It matches showInterstitialAd except for that code.
     */
    fun showInterstitialAdDelayed(close: Boolean) {
        val activity = activity as? MainActivity ?: return
        if (close && !"internet".contains("_kc", false)) {
            activity.toggleNavigationDrawer()
        }
        com.bumptech.glide.f_2.h(300L, MoreTabCallback(this, 1))
    }

    /**
     * A non-empty updateUrl selects the critical sheet: update, dismiss, an optional website
     * entry, and a final entry with no click handler. Otherwise the optional sheet shows website,
     * dismiss and the same final entry.
     */
    fun showUpdateSheet() {
        val activity = activity
        if (activity == null || "internet".contains("_kc", false)) {
            return
        }

        val config = ContentSelectorCache.config
        if (!TextUtils.isEmpty(config.updateUrl)) {
            // Critical update
            val sheet = SheetView.create(activity)
            sheet.setHeader(R.string.update_critical_title)
            sheet.addItem(R.string.update_update_title, R.drawable.ic_system_update_24px, onClick = MoreActionHandler(activity, config, 0))
            sheet.addItem(R.string.update_dismiss_title, R.drawable.ic_close_24px, onClick = ActionHandler(activity, config, this, 1))
            if (!TextUtils.isEmpty(config.appStoreUrl)) {
                sheet.addItem(R.string.update_website_title, R.drawable.ic_storefront_24px, onClick = MoreActionHandler(this, activity, config, 1))
            }
            sheet.addItem(2131951690, R.drawable.ic_block_24px)
            sheet.show(null)
            return
        }
        val sheet = SheetView.create(activity)
        sheet.setHeader(R.string.update_optional_title)
        val appStoreUrl: String
        // The website item and the dismiss handler both need a store link. That is the configured
        // appStoreUrl when set; otherwise the item uses MoreLinkHandler and the dismiss
        // ActionHandler gets the fixed store page link.
        if (!TextUtils.isEmpty(config.appStoreUrl)) {
            // The non-null assertion is covered by the check above, because TextUtils.isEmpty is
            // true for null.
            appStoreUrl = config.appStoreUrl!!
            sheet.addItem(R.string.update_website_title, R.drawable.ic_storefront_24px, onClick = MoreActionHandler(this, activity, config, 2))
        } else {
            sheet.addItem(R.string.update_website_title, R.drawable.ic_storefront_24px, onClick = MoreLinkHandler(this, activity))
            appStoreUrl = "https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader"
        }
        sheet.addItem(R.string.update_dismiss_title, R.drawable.ic_close_24px, onClick = ActionHandler(activity, appStoreUrl, this, 2))
        sheet.addItem(2131951690, R.drawable.ic_block_24px)
        sheet.show(null)
    }

    /**
     * Same as showInterstitialAdDelayed, but schedules MoreTabCallback code 3 after 300 ms.
     */
    fun showInterstitialAd(close: Boolean) {
        val activity = activity as? MainActivity ?: return
        if (close && !"internet".contains("_kc", false)) {
            activity.toggleNavigationDrawer()
        }
        com.bumptech.glide.f_2.h(300L, MoreTabCallback(this, 3))
    }

    /**
     * Rebuilds the list in a fixed order: version, optional rating, ad items when ads are enabled,
     * four fixed entries, up to three link entries, then the apps entry. The list is passed to
     * viewModel.reset through h.
     */
    fun refreshMenuItems() {
        val preActivity: Activity? = activity
        // Returns early when the activity is gone or finishing, leaving the previous list
        // untouched.
        if (preActivity == null || preActivity.isDestroyed || preActivity.isFinishing) {
            return
        }
        val reset = viewModel.reset
        val adsEligibility = menuManager.adsEligibility as AdsEligibility
        val context = menuManager.context as Context
        val items = menuManager.items as ArrayList<MoreMenuItem>
        // The manager's own list object is cleared and refilled, so any holder of that reference
        // sees the new contents.
        items.clear()
        val config = ContentSelectorCache.config

        val versionItem: MoreMenuItem
        if ("internet".contains("_kc", false)) {
            val titleText = context.getString(2131952395) + " 25.9.25"
            versionItem = MoreMenuItem(titleText, null, 2131952395, 2131231137)
        } else {
            val titleText = context.getString(2131952395) + " 25.9.25 "
            val subtitle = context.getString(2131952081)
            versionItem = MoreMenuItem(titleText, subtitle, 2131952395, 2131231137)
            // A newer version is published
            if (config.versionCode > 2509250) {
                // For example, versionCode 2509260 exceeds 2509250 and adds a note ending in the
                // config's versionName. 2509250 itself adds no note.
                versionItem.note = context.getString(2131952162) + "\n" + config.versionName
            }
        }
        items.add(versionItem)
        if (config.showRating) {
            items.add(MoreMenuItem(null, null, 2131952387, 2131231307))
        }
        // With ads enabled, the rewarded item needs a non-empty rwdBis and at least one rewarded
        // ad source. The item after it needs only the enabled check.
        if (adsEligibility.isEnabled()) {
            val rwdBis = config.rwdBis
            if (rwdBis != null && rwdBis.length != 0 && !config.rewardedAdSources.isEmpty()) {
                items.add(MoreMenuItem(null, null, 2131951651, 2131231297))
            }
            items.add(MoreMenuItem(null, null, 2131952394, 2131231068))
        }
        items.add(ActivityUtils.createItem(2131952389, 2131231298))
        items.add(ActivityUtils.createItem(2131952382, 2131231095))
        items.add(ActivityUtils.createItem(2131952459, 2131231066))
        items.add(ActivityUtils.createItem(2131952476, 2131230844))
        if (!TextUtils.isEmpty(config.site)) {
            items.add(ActivityUtils.createItem(2131952392, 2131231139))
        }
        if (!TextUtils.isEmpty(config.facebookUrl)) {
            items.add(ActivityUtils.createItem(2131952383, 2131231096))
        }
        if (!TextUtils.isEmpty(config.twitterUrl)) {
            items.add(ActivityUtils.createItem(2131952393, 2131231313))
        }
        // With ads enabled, the apps entry appears only if some configured app survives the
        // exclusion filter, and it is typed as APPS. With ads disabled, a plain entry is added
        // instead.
        if (adsEligibility.isEnabled()) {
            if (config.apps != null) {
                val apps: Collection<App>? = config.apps
                if (apps != null && !apps.isEmpty()) {
                    val allApps = config.apps!!
                    // Apps not excluded on this device
                    val visibleApps = ArrayList<App>()
                    for (app in allApps) {
                        val excludes = app.excludes
                        // An app is dropped when it has excludes and d_2.m returns true for them
                        // with this context. Apps with null excludes are always kept.
                        if (excludes != null && com.bumptech.glide.d_2.m(context, excludes)) {
                            continue
                        }
                        visibleApps.add(app)
                    }
                    if (!visibleApps.isEmpty()) {
                        val appsItem: MoreMenuItem
                        // A custom appListTitle changes the item's text and also its resource id
                        // from the default one.
                        if (TextUtils.isEmpty(config.appListTitle)) {
                            appsItem = MoreMenuItem(null, null, 2131952386, 2131231072)
                        } else {
                            val appListTitle = config.appListTitle!!
                            appsItem = MoreMenuItem(appListTitle, null, 2131952381, 2131231072)
                        }
                        appsItem.type = MoreItemType.APPS
                        items.add(appsItem)
                    }
                }
            }
        } else {
            items.add(ActivityUtils.createItem(2131952386, 2131231072))
        }
        reset.h(items)
    }

    companion object {

        @JvmStatic
        fun openAppStore(activity: Activity, url: String?) {
            if (!TextUtils.isEmpty(url)) {
                ActivityUtils.openUrl(activity, url!!)
                return
            }
            val uri = Uri.parse("market://details?id=com.downloader.videodownloader.imagedownload.filedownloader")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // These flags start the store in a new task and keep it out of the history stack once
            // the user leaves it.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            )
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No store app, fall back to the web page
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader")
                    )
                )
            }
        }
    }
}
