/*
 * Runs the main screen. Setup installs the data binding component, starts ad blocking, schedules
 * reward config loading and billing setup, and records a launch count and time that showPromotion
 * later reads. Incoming intents go through handleIncomingIntent, which either opens a finished
 * download from a notification action or pulls a URL from shared text, a search query or a view
 * URI and passes it to startDownload; a false result makes onNewIntent fall through to
 * showPromotion. Lifecycle methods pair up ad work: onPause hides the banner, onResume shows it
 * again and preloads the interstitial, and onDestroy releases ad sources, billing listeners and
 * the SAF helper. Activity and permission results are offered to the FileManager registered
 * through onFileManagerCreated before the superclass sees them.
 */
package com.code.app.view.main

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import billing.IabController
import callback.DownloadCallback
import com.quatera.lib.AdManager
import com.quatera.lib.DefaultBannerAdDisplayView
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.code.app.R
import com.code.app.safhelper.FileManager
import com.code.app.safhelper.SafDelegate
import com.code.app.safhelper.SafManager
import com.code.app.view.base.BaseActivity
import com.code.app.view.binding.DefaultDataBindingComponent
import com.code.app.view.download.AutoDownloadService
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.reward.loadRewardConfigLauncher
import com.code.app.view.main.reward.RewardManager
import com.code.data.scrapper.adblock.AdBlocker
import android.content.SharedPreferences
import config.AppConfigManager
import databinding.ActivityMainBinding
import dialog.DialogHelper
import inject.PreferencesProvider
import java.util.Date
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import prefs.PrefsHelper
import app.promotion.ActionRunnable
import promotion.PromotionManager
import saf.FileManagerHost
import ui.showToast

/**
 * As a DownloadCallback and FileManagerHost, the activity can be called back by the download and
 * storage helpers, which hand it a FileManager through onFileManagerCreated.
 */
open class MainActivity : BaseActivity(), DownloadCallback, FileManagerHost {
    companion object {
        const val NO_FLAGS = 0

        /**
         * Returns the list it is given, or a new empty ArrayList when that list is null, so
         * callers can iterate the result without a null check.
         */
        @JvmStatic
        fun <T> orEmptyList(
            activity: MainActivity,
            list: ArrayList<T>?
        ): ArrayList<T> = list ?: ArrayList()
    }

    @Inject
    lateinit var appConfigManager: PreferencesProvider<AppConfigManager>

    @Inject
    lateinit var consentManager: PreferencesProvider<Any>

    @Inject
    lateinit var promotionManager: PreferencesProvider<PromotionManager>

    /**
     * The preferences property reads this provider through an unchecked cast, so whatever is
     * injected here is used as a provider of SharedPreferences.
     */
    @Inject
    lateinit var extraManager: PreferencesProvider<Any>

    /** The default preferences (injected as extraManager). */
    @Suppress("UNCHECKED_CAST")
    val preferences: PreferencesProvider<SharedPreferences>
        get() = extraManager as PreferencesProvider<SharedPreferences>

    @Inject
    lateinit var iabManager: PreferencesProvider<IabController>

    @Inject
    lateinit var analyticsManager: PreferencesProvider<Any>

    @Inject
    lateinit var adManager: PreferencesProvider<AdManager>

    @Inject
    lateinit var rewardAdManager: PreferencesProvider<RewardManager>

    // The nine injected lazies in the order the MainActivity subcomponent fills them.
    @Suppress("UNCHECKED_CAST")
    var firstLazy: dagger.Lazy<Any>
        get() = vmFactory as dagger.Lazy<Any>
        set(value) { vmFactory = value as dagger.Lazy<viewmodel.ViewModelFactory> }
    /**
     * Each accessor below maps an untyped dagger.Lazy slot onto one typed provider field by
     * casting in both directions, so reading and writing a slot reads and writes that field.
     */
    @Suppress("UNCHECKED_CAST")
    var secondLazy: dagger.Lazy<Any>
        get() = appConfigManager as dagger.Lazy<Any>
        set(value) { appConfigManager = value as PreferencesProvider<AppConfigManager> }
    var thirdLazy: dagger.Lazy<Any>
        get() = consentManager
        set(value) { consentManager = value }
    @Suppress("UNCHECKED_CAST")
    var fourthLazy: dagger.Lazy<Any>
        get() = promotionManager as dagger.Lazy<Any>
        set(value) { promotionManager = value as PreferencesProvider<PromotionManager> }
    var fifthLazy: dagger.Lazy<Any>
        get() = extraManager
        set(value) { extraManager = value }
    @Suppress("UNCHECKED_CAST")
    var sixthLazy: dagger.Lazy<Any>
        get() = iabManager as dagger.Lazy<Any>
        set(value) { iabManager = value as PreferencesProvider<IabController> }
    var seventhLazy: dagger.Lazy<Any>
        get() = analyticsManager
        set(value) { analyticsManager = value }
    @Suppress("UNCHECKED_CAST")
    var eighthLazy: dagger.Lazy<Any>
        get() = adManager as dagger.Lazy<Any>
        set(value) { adManager = value as PreferencesProvider<AdManager> }
    @Suppress("UNCHECKED_CAST")
    var ninthLazy: dagger.Lazy<Any>
        get() = rewardAdManager as dagger.Lazy<Any>
        set(value) { rewardAdManager = value as PreferencesProvider<RewardManager> }

    /**
     * Set only in onFileManagerCreated and cleared in onDestroy. While it is null, activity and
     * permission results go straight to the superclass.
     */
    var fileManager: FileManager? = null

    /**
     * Assigned from the binding in initializeApp. onPause, onResume and onDestroy check it for
     * null, so before that they do no banner work.
     */
    var bannerAdView: DefaultBannerAdDisplayView? = null

    /**
     * The download sheet currently shown. startDownload dismisses it before replacing it, and
     * onDestroy dismisses it and drops it.
     */
    var downloadFragment: DownloadFragment? = null

    /**
     * lateinit, so initializeApp and onResume throw UninitializedPropertyAccessException if they
     * run before it is assigned.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Needs binding to be assigned first, because it reads the banner view and the drawer layout
     * from it.
     */
    fun initializeApp() {
        DataBindingUtil.setDefaultComponent(DefaultDataBindingComponent())

        AdBlocker.init(applicationContext)

        if (!"internet".contains("_kc", false)) {
            val rewardManager = rewardAdManager.get()
            GlobalScope.launch { loadRewardConfigLauncher(rewardManager) }
        }

        if (!getString(R.string.my_json_string).contains("twitch", false)) {
            f_2.h(1000L, MainActivityAction(this, 2))
        }

        bannerAdView = binding.bannerView

        // Add listener
        binding.drawerLayout.addDrawerListener(MainDrawerListener(this))

        val preferences = getSharedPreferences(PrefsHelper.getPrefsName(this), Context.MODE_PRIVATE)
        // The count defaults to 0, so the first launch stores 1. showPromotion needs a stored
        // count above 1, so no promotion can show until the second launch, when the count is 2.
        val launchCount = preferences.getInt("KEY_LAUNCH_COUNT", 0)

        // Save info
        preferences.edit()
            .putInt("KEY_LAUNCH_COUNT", launchCount + 1)
            .putLong("KEY_LAST_LAUNCH_DATE", System.currentTimeMillis())
            .apply()

        // Set up billing after a short delay
        f_2.h(200L, ::setupBilling)
    }

    /**
     * Starts the billing controller's setup. onDestroy later clears its listeners and destroys its
     * connector.
     */
    fun setupBilling() {
        iabManager.get().setup()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return

        // Nothing is handled while the activity is finishing, destroyed or past saving its state,
        // because download handling looks up fragments. A false result, which includes any
        // unrecognised action, shows the promotion instead.
        if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
            if (!handleIncomingIntent(intent)) showPromotion()
        }
    }

    override fun onPause() {
        super.onPause()
        val inline = bannerAdView
        if (inline != null) {
            inline.setAdVisible(false)
        }
        adManager.get()
    }

    override fun onResume() {
        super.onResume()
        val drawerOpen = binding.drawerLayout.isDrawerOpen(GravityCompat.START)
        // The ad manager is told it is ready only while the start drawer is closed.
        if (!drawerOpen) {
            adManager.get().notifyReady(true)
        }
        // The service is started only when no instance is registered. Any Throwable from starting
        // it is caught, so the rest of resume still runs.
        try {
            if (AutoDownloadService.instance == null) {
                val appContext = applicationContext
                appContext.startService(Intent(appContext, AutoDownloadService::class.java))
            }
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
        val inline = bannerAdView
        if (inline != null) {
            inline.showAd(adManager.get())
        }
        adManager.get()

        // Preload the interstitial ad if it is enabled and not loaded yet
        val interstitialAd = adManager.get().interstitial.get()
        val loader = interstitialAd.cache
        // The preload happens only when the interstitial's ad state allows ads and its cache has
        // no ready source.
        if (interstitialAd.adState.shouldShowAds() && !loader.hasReadySource()) {
            val config = interstitialAd.adState
            if (config.shouldShowAds()) {
                loader.releaseAll(config)
            }
        }
    }

    /**
     * Returns true when the intent counts as consumed; onNewIntent shows the promotion only on
     * false. A null intent returns false.
     */
    fun handleIncomingIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        return when (intent.action) {
            "action_content_click",
            "action_download_list",
            "action_download_completed",
            "action_collection_list" -> {
                val action = intent.action ?: return false
                // Only the download-completed action opens an item. The other three notification
                // actions are consumed without further work.
                if (action == "action_download_completed") {
                    val downloadId = intent.getStringExtra("data_item_id")
                    // The list fragment is looked up by the tag from R.string.download. The item
                    // id extra is removed even when that fragment is absent or the state check
                    // fails.
                    if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                        (supportFragmentManager.findFragmentByTag(getString(R.string.download)) as? DownloadListFragment)?.let { download ->
                            downloadId?.let { download.openDownloadByUid(it) }
                        }
                    }

                    // Clear data after processing
                    intent.removeExtra("data_item_id")
                }
                true
            }
            Intent.ACTION_SEND,
            Intent.ACTION_SEARCH,
            Intent.ACTION_WEB_SEARCH,
            Intent.ACTION_VIEW -> {
                try {
                    // Get url from other apps
                    if (intent.hasExtra(Intent.EXTRA_TEXT) || intent.hasExtra(SearchManager.QUERY)) {
                        // EXTRA_TEXT wins over the search QUERY, so an intent carrying both uses
                        // the shared text.
                        var url = intent.getStringExtra(Intent.EXTRA_TEXT)
                        if (url == null) {
                            url = intent.getStringExtra(SearchManager.QUERY)
                        }
                        if (url != null) {
                            // When the whole text is a URL, the download starts and the intent
                            // counts as consumed.
                            if (Patterns.WEB_URL.matcher(url).matches()) {
                                startDownload(url)
                                return true
                            }
                            val urls: MutableList<String> = ArrayList()
                            // Otherwise links are scanned out of free text, so shared text with
                            // words around a link yields just the link. Only the first match is
                            // used, and only if it also passes WEB_URL.
                            val m = Pattern.compile(
                                "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?+-=\\\\.&]*)",
                                Pattern.CASE_INSENSITIVE
                            ).matcher(url)
                            while (m.find()) {
                                urls.add(url.substring(m.start(0), m.end(0)))
                            }
                            if (urls.isNotEmpty() && Patterns.WEB_URL.matcher(urls[0]).matches()) {
                                startDownload(urls[0])
                                // This path returns false, so onNewIntent also runs showPromotion
                                // after the download starts.
                                return false
                            }
                        }
                    } else if (intent.data != null) {
                        val data = intent.data!!
                        // Links of the form aid://...?url=<link>
                        if ("aid" == data.scheme) {
                            val url = data.getQueryParameter("url")
                            if (!url.isNullOrEmpty()) {
                                startDownload(url)
                            }
                            // The aid scheme returns false whether or not a url parameter was
                            // present, so the promotion check follows.
                            return false
                        }
                        if (Patterns.WEB_URL.matcher(data.toString()).matches()) {
                            startDownload(data.toString())
                            return true
                        }
                    }
                    // Reached when neither the extras nor the data URI gave a usable URL.
                    return false
                } catch (e: Throwable) {
                    io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                    showToast(this, R.string.message_download_error)
                    return false
                }
            }
            else -> {
                // Any other action, including a null one, counts as handled only when it is
                // read_now.
                intent.action == "read_now"
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Permission results go to the FileManager through its activity-result entry, with a fixed
        // result code of -1 and no data. The superclass sees them only when the FileManager is
        // absent or returns false.
        val result = fileManager?.onActivityResult(this, requestCode, -1, null) ?: false
        if (!result) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            iabManager.get()
        }
        // Uses the same delegation as permission results, but with the real result code and data.
        val result = fileManager?.onActivityResult(this, requestCode, resultCode, data) ?: false
        if (!result) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Teardown runs in this order: the download dialog, ads, config disposables, the banner,
     * billing, the SAF helper. fileManager is cleared last, just before super.onDestroy.
     */
    override fun onDestroy() {
        // Dismiss the download dialog
        downloadFragment?.dismiss()
        downloadFragment = null

        // Destroy the ads
        val ads = adManager.get()
        val sources = ads.adSources
        val sourceCount = sources.size
        for (index in 0 until sourceCount) {
            // Each source is released with this activity before the list is cleared below, after
            // which the sources can no longer be reached from here.
            sources[index].release(this)
        }
        val adUnits = ads.consentInfo
        // A cache is cancelled only when its ad type has configured sources. The native details
        // sources cover both the native cache and the exit native cache.
        if ((adUnits.fullscreenAdSources as List<*>).isNotEmpty()) {
            ads.interstitial.get().cache.cancelAll()
        }
        if ((adUnits.rewardedAdSources as List<*>).isNotEmpty()) {
            ads.rewarded.get().source.cancelAll()
        }
        if ((adUnits.appOpenAdSources as List<*>).isNotEmpty()) {
            ads.openApp.get().cache.cancelAll()
        }
        if ((adUnits.nativeDetailsAdSources as List<*>).isNotEmpty()) {
            ads.nativeAd.get().cache.cancelAll()
            ads.nativeAdExit.get().cache.cancelAll()
        }
        if ((adUnits.nativeBannerAdSources as List<*>).isNotEmpty()) {
            ads.nativeAdBanner.get().cache.cancelAll()
        }
        ads.adSources.clear()
        ads.readyListeners.clear()
        ads.pendingActions.clear()
        ads.ready = false

        // Disposes the config manager's subscriptions.
        appConfigManager.get().disposables.dispose()

        // Clear banner content
        val bannerView = bannerAdView
        if (bannerView != null) {
            // A failure in removeAllViews is ignored, so the rest of the teardown still runs.
            try {
                bannerView.removeAllViews()
            } catch (e: Throwable) {
            }
            // The banner's callback is removed from its own ad manager's ready listeners before
            // the field is cleared.
            val listener = bannerView.adManagerCallback
            if (listener != null) {
                bannerView.adManager?.readyListeners?.remove(listener)
            }
            bannerView.adManagerCallback = null
        }

        // Destroy billing
        val iab = iabManager.get()
        // Billing is marked disconnected and its three listeners dropped before the connector is
        // destroyed and set to null.
        iab.isConnected = false
        iab.purchaseListener = null
        iab.restoreListener = null
        iab.productsListener = null
        iab.connector?.destroy()
        iab.connector = null

        // Release the SAF helper
        val safProvider = SafDelegate.instance
        // The SAF manager is de-initialised and the shared instance cleared, so later users of
        // SafDelegate find null.
        if (safProvider != null) {
            (safProvider.provide() as SafManager).deInit()
        }
        SafDelegate.instance = null

        fileManager = null
        super.onDestroy()
    }

    fun showPromotion() {
        val manager = promotionManager.get()
        // The launch count defaults to 1 here, so a missing count never passes the check for more
        // than 1. Promotions must also be enabled and none may be showing.
        if (!(isDestroyed or isFinishing) && getSharedPreferences(
                PrefsHelper.getPrefsName(this),
                Context.MODE_PRIVATE
            ).getInt("KEY_LAUNCH_COUNT", 1) > 1 && manager.config.isEnabled() && !manager.isShowing
        ) {
            val promotion = AppConfigManager.appConfig.promotion
            // Needs a promotion with an id, and the excludes check must return false.
            if (promotion?.id != null && !d_2.m(this, promotion.excludes)) {
                val lastPromotionId = manager.preferences().getString("LAST_PROMOTION_PREF_KEY", "")
                val interacted = manager.preferences().getBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", false)
                val dismissCount = manager.preferences().getInt("LAST_PROMOTION_DISMISS_PREF_KEY", 0)
                val lastShownTime = manager.preferences().getLong("LAST_PROMOTION_TIME_PREF_KEY", 0L)
                // A promotion id that differs from the stored one resets the counters and is
                // scheduled 3 seconds later, without the daily and dismiss limits that apply
                // below.
                if (!promotion.id.equals(lastPromotionId, false)) {
                    // New promotion: reset its counters
                    manager.preferences().edit()
                        .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", false)
                        .putInt("LAST_PROMOTION_DISMISS_PREF_KEY", 0)
                        .putLong("LAST_PROMOTION_TIME_PREF_KEY", 0L)
                        .apply()
                    Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(manager, this, promotion, 0), 3000L)
                    return
                }
                // Show again at most once a day
                if (!interacted && dismissCount < promotion.showCount && Date().time - lastShownTime > 86400000L) {
                    Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(manager, this, promotion, 0), 3000L)
                }
            }
        }
    }

    /**
     * Does nothing while the activity is finishing or destroyed. Otherwise the old sheet is
     * dismissed, and if the factory yields null, downloadFragment becomes null and no sheet is
     * shown.
     */
    fun startDownload(lastClipboardUrl: String) {
        if (!isFinishing && !isDestroyed) {
            downloadFragment?.dismiss()
            val fragment = e_2.h(this)?.downloadFragment()
            downloadFragment = fragment
            fragment?.show(this, lastClipboardUrl, null)
        }
    }

    /**
     * Registers the FileManager that onActivityResult and onRequestPermissionsResult consult.
     */
    override fun onFileManagerCreated(fm: FileManager) {
        fileManager = fm
    }

    /**
     * Title and message from the config override the string resources. They are joined with a
     * blank line into one alert text, and cancellability comes from forceUpdateCancellable.
     */
    fun showUpdateDialog() {
        val config = AppConfigManager.appConfig
        val title = config.updateTitle ?: getString(R.string.dialog_title_update_available)
        val message = config.updateMessage ?: getString(R.string.dialog_message_update_available, config.versionName)

        val scaleType = ImageView.ScaleType.FIT_CENTER
        val description = title + "\n\n" + message
        val updateButton = getString(R.string.dialog_btn_update)
        DialogHelper.showAlert(
            this,
            R.style.MyAlertDialogFullscreen,
            description,
            true,
            updateButton,
            config.forceUpdateCancellable,
            MainActivityAction(this, 0)
        )
    }

    /**
     * Closes every drawer when the start drawer is open, and opens it otherwise. Any Throwable is
     * caught.
     */
    fun toggleNavigationDrawer() {
        try {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawers()
            } else {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
    }
}
