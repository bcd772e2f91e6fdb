/*
 * Routes the More tab's clicks: toolbar menu items through onMenuItemClick, and list rows through
 * onItemClick keyed by each row's headline string id. Rows either launch intents through
 * ActivityUtils, call sheets and ads on the owning MoreTabFragment, or pass a MoreTabAction with a
 * 300L argument to f_2.h. App config is read from ContentSelectorCache at click time. Purchase
 * restore first checks that the store's billing service resolves and the billing manager is
 * connected. Only then does it start the restore task, whose count goes to a DispatchWrapper.
 */
package app.view.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.bridge.DispatchWrapper
import app.config.ContentSelectorCache
import com.code.app.view.more.a
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.listener.ItemClickListener
import app.prefs.PreferenceNames
import com.bumptech.glide.f_2
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.gms.internal.play_billing.l0_2
import io.reactivex.rxjava3.internal.operators.observable.a_2
import kotlinx.coroutines.Dispatchers

class MoreMenuListener(private val fragment: MoreTabFragment) : Toolbar.OnMenuItemClickListener, ItemClickListener {

    /**
     * Returns true for the settings, share and night items and false for any other id or a null
     * activity. A null context on settings and a non-AppCompat activity on night still reach the
     * final return true.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val activity = fragment.getActivity()
        if (activity != null) {
            val itemId = item.itemId
            if (itemId == R.id.actionSettings) {
                val ctx: Context? = fragment.getActivity()
                if (ctx != null) {
                    val intent = Intent(ctx, SettingsActivity::class.java)
                    ctx.startActivity(intent)
                    return true
                }
            } else if (itemId == R.id.actionShare) {
                ActivityUtils.shareApp(activity)
                return true
            } else if (itemId == R.id.actionNight) {
                if (fragment.activity is AppCompatActivity) {
                    val ctx = fragment.activity as AppCompatActivity
                    // Calls k1_2.h, then stores the negation of k1_2.l(ctx) as the night flag.
                    // apply() writes asynchronously. l0_2.D runs next, and recreate() restarts the
                    // activity so its UI is rebuilt after the change.
                    k1_2.h(ctx)
                    val nightMode = !k1_2.l(ctx)
                    ctx.getSharedPreferences(PreferenceNames.defaultSharedPreferencesName(
                        ctx
                    ), Context.MODE_PRIVATE).edit()
                        .putBoolean(ctx.getString(R.string.prefsKeyNightTheme), nightMode)
                        .apply()
                    l0_2.D(ctx)
                    ctx.recreate()
                }
            } else {
                return false
            }
            return true
        }
        return false
    }


    /**
     * Looks up the tapped row by position and dispatches on its headline id. It returns early
     * without an activity, and ids not listed below do nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        val adapter = fragment.adapter

        val activity = fragment.activity
        if (activity == null) return

        val app = adapter.getItem(position) as com.code.app.view.more.MenuItem
        val aConfig = ContentSelectorCache.appConfig
        when (app.headlineId) {
            R.string.moreApp6 -> {
                val context: Context? = fragment.getActivity()
                if (context != null) {
                    // With no update URL configured, it opens the store listing. Otherwise it
                    // shows the fragment's update sheet.
                    if (TextUtils.isEmpty(ContentSelectorCache.appConfig.updateUrl)) {
                        var link =
                            "market://details?id=com.downloader.videodownloader.imagedownload.filedownloader"
                        val uri = Uri.parse(link)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // NEW_TASK, MULTIPLE_TASK and NEW_DOCUMENT start the store in its own
                        // task, and NO_HISTORY keeps it off the back stack.
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        )
                        try {
                            context.startActivity(intent)
                        } catch (anf: ActivityNotFoundException) {
                            // Market is not supported in device
                            link =
                                "https://play.google.com/store/apps/details?id=com.downloader.videodownloader.imagedownload.filedownloader"
                            // The market: scheme is tried first. When nothing handles it, the same
                            // listing is opened over https instead.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            )
                        }
                    } else fragment.showUpdateSheet()
                }
            }
            // Feedback and contact rows both open the same email composer.
            R.string.feedback -> ActivityUtils.sendFeedback(activity)
            R.string.contactUs -> ActivityUtils.sendFeedback(activity)
            R.string.interstitialAd -> fragment.showInterstitialAd(true)
            R.string.rewardedInterstitialAd -> fragment.showInterstitialAdDelayed(true)
            R.string.website -> ActivityUtils.openUrl(activity, aConfig.site!!)
            // Only runs when hosted by MainActivity. It toggles the drawer, then passes 300L and a
            // kind 0 MoreTabAction, the reward profile, to f_2.h.
            R.string.downloadList -> {
                (fragment.activity as? MainActivity)?.let {
                    it.toggleNavigationDrawer()
                    f_2.h(
                        300L,
                        MoreTabAction(
                            fragment,
                            0
                        )
                    )
                }
            }
            R.string.purchaseUseful -> fragment.showPurchaseSheet()
            R.string.remove_ads -> fragment.showPurchaseSheet()
            R.string.purchaseRestore -> restorePurchases()
            // Privacy uses MoreTabAction kind 1. Terms use kind 3, which reaches its else branch.
            R.string.privacy_policy -> f_2.h(300L, MoreTabAction(fragment, 1))
            R.string.terms_of_use -> f_2.h(300L, MoreTabAction(fragment, 3))

            R.string.checkForUpdate -> fragment.showUpdateSheet()
            R.string.facebookPage -> {
                val activity2 = fragment.activity
                if (activity2 != null) {
                    val link = ContentSelectorCache.appConfig.facebookUrl!!
                    if (!TextUtils.isEmpty(link)) {
                        try {
                            val pm: PackageManager = activity2.packageManager
                            // This url start facebook app in case
                            val uri = Uri.parse(link)
                            val tryAppIntent = Intent(Intent.ACTION_VIEW, uri)
                            // resolveActivity returns null when no installed app handles the link,
                            // so the app is only launched when one can.
                            if (tryAppIntent.resolveActivity(pm) != null) {
                                activity2.startActivity(tryAppIntent)
                            } else {
                                a_2.g()
                                // Starting facebook app not available,
                                // try by starting web site
                                if (link.startsWith("fb://page/", false)) {
                                    val pageId = link.replace(
                                        "fb://page/", ""
                                    )
                                    ActivityUtils.openUrl(
                                        activity2,
                                        "https://www.facebook.com/pg/$pageId"
                                    )
                                }
                            }
                        } catch (anf: ActivityNotFoundException) {

                            Toast.makeText(
                                activity2,
                                activity2.getString(com.code.app.R.string.not_supported_error),
                                Toast.LENGTH_SHORT
                            ).show()
                            a_2.q()
                        } catch (e: Exception) {

                            Toast.makeText(
                                activity2,
                                activity2.getString(com.code.app.R.string.unknown_internal_error),
                                Toast.LENGTH_SHORT
                            ).show()
                            a_2.q()
                        }
                    }
                }
            }
            R.string.twitterPage -> {
                val activity2 = fragment.activity
                if (activity2 != null) {
                    val website = ContentSelectorCache.appConfig.twitterUrl!!
                    ActivityUtils.openUrl(activity2, website)
                }
            }
            R.string.moreApp -> {
                var marketUrl = aConfig.developerSite
                // A missing developer site falls back to a fixed developer page address.
                if (marketUrl == null) { marketUrl =
                    "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
                }
                MoreTabFragment.openAppStore(activity, marketUrl)
            }
        }
    }

    /** Restores earlier purchases; the count (or -1 when billing is not ready) goes to the wrapper. */
    fun restorePurchases() {
        val limurseIab =
            fragment.iabManager.get()
        // The wrapper receives the outcome through onResult: -1 when billing is unavailable,
        // otherwise the value passed to the restore listener.
        val disposable = DispatchWrapper(fragment, 14
        )
        val context1 = limurseIab.context
        var billingReady: Boolean
        val pm: PackageManager = context1.packageManager
        // Billing counts as ready only when a service answers the store's billing bind intent, a
        // connector exists and the manager reports connected. A null or empty service list, or a
        // null connector, means not ready.
        val billingIntent =
            Intent("com.android.vending.billing.InAppBillingService.BIND")
        billingIntent.setPackage("com.android.vending")
        val appList = pm.queryIntentServices(billingIntent, 0)
        if (appList != null && appList.size > 0 && limurseIab.connector != null) {
            billingReady = limurseIab.connected
        } else {
            // Not ready
            billingReady = false
        }
        if (!billingReady) {
            disposable.onResult(-1)
            return
        }
        // The listener is installed before the task launches, so a result delivered at any point
        // reaches the wrapper.
        limurseIab.restoreListener = { disposable.onResult(it) }
        limurseIab.connector?.let { connector ->
            val service = connector.a()
            // Runs the connector's billing task on the IO dispatcher
            CoroutineScope(Dispatchers.IO).launch { service.restorePurchases() }
        }
    }
}
