/*
 * Deferred no-argument action for the More tab, chosen by kind. Kind 0 shows the reward profile, 1
 * opens the privacy page, 2 refreshes the menu items, and any other value opens the terms page.
 * Actions that need the activity do nothing when it is null or DownloadItemFactory.isAlive reports
 * false. The page actions build a PrivacyFragment through the activity's FragmentFactory and put
 * the address under the "url" argument key. The fragment's navigator then replaces the current
 * fragment with it.
 */
package app.view.more

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.config.ContentSelectorCache
import app.util.DownloadItemFactory
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.PrivacyFragment

class MoreTabAction(val fragment: MoreTabFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val activity = fragment.activity
                if (activity != null && DownloadItemFactory.isAlive(activity)) {
                    fragment.rewardAdManager.get().showRewardProfile(activity)
                }
            }
            1 -> {
                val activity = fragment.activity
                if (activity != null && DownloadItemFactory.isAlive(activity)) {
                    // A null privacy entry in the config falls back to a fixed policy address.
                    val privacyUrl = ContentSelectorCache.appConfig.privacy ?: "https://www.appmaker.example/privacy.html"
                    val navigator = fragment.navigator.get()
                    val fragmentManager = activity.supportFragmentManager
                    val name = PrivacyFragment::class.java.name
                    val bundle = Bundle()
                    bundle.putString("url", privacyUrl)
                    // The arguments bundle is set right after instantiation and before
                    // replaceFragment, so the fragment has its url before the transaction runs.
                    val privacyFragment = activity.supportFragmentManager.fragmentFactory
                        .instantiate(Fragment::class.java.classLoader!!, name)
                    privacyFragment.arguments = bundle
                    navigator.replaceFragment(fragmentManager, privacyFragment, null)
                }
            }
            2 -> {
                fragment.refreshMenuItems()
            }
            else -> {
                val activity = fragment.activity
                if (activity != null && DownloadItemFactory.isAlive(activity)) {
                    // The terms page reuses the PrivacyFragment class and differs only in the url
                    // passed.
                    val termUrl = ContentSelectorCache.appConfig.terms ?: "https://www.appmaker.example/terms.html"
                    val navigator = fragment.navigator.get()
                    val fragmentManager = activity.supportFragmentManager
                    val name = PrivacyFragment::class.java.name
                    val bundle = Bundle()
                    bundle.putString("url", termUrl)
                    val termsFragment = activity.supportFragmentManager.fragmentFactory
                        .instantiate(Fragment::class.java.classLoader!!, name)
                    termsFragment.arguments = bundle
                    navigator.replaceFragment(fragmentManager, termsFragment, null)
                }
            }
        }
    }
}
