package factory

import android.content.Context
import android.content.SharedPreferences
import app.config.AppConfigLoader
import app.list.FragmentNavigator
import app.mirevel.AdShowController
import app.mirevel.RewardedAdHolder
import app.mirevel.ThrottledAdShower
import app.purchase.AdsEligibility
import app.repository.ContentScraperRepository
import app.repository.DefaultContentSource
import app.repository.InstagramContentSource
import app.repository.TwitchSelectorScrape
import app.repository.WebViewContentSource
import app.repository.WebViewSelectorScrape
import app.scrape.AppDependencies
import app.scrape.ContentScraper
import app.scrape.ScrapeDependencies
import app.scrape.ServiceFactory
import app.scrape.TwitchWebSession
import app.webview.mapper.PinterestMediaMapper
import billing.IabController
import com.code.app.view.main.reward.RewardProfileViewModel
import com.code.data.utils.DataUtils
import dagger.internal.DoubleCheck
import javax.inject.Provider

/**
 * The provider of one binding of the app component, chosen by kind; dependency is what that
 * binding is built from. Nothing is cached here (the component wraps it in DoubleCheck).
 */
class SwitchingProvider(private val dependency: Provider<*>?, private val kind: Int) : Provider<Any> {

    /** Set once, when this (kind -1) stands for a binding that is made later (a delegate). */
    @JvmField
    var delegate: Provider<*>? = null

    constructor() : this(null, -1)

    /** The module argument only tells the binding's module; it is not needed to build it. */
    constructor(module: Any?, dependency: Provider<*>, kind: Int) : this(dependency, kind)

    override fun get(): Any = when (kind) {
        -1 -> delegate!!.get()!!
        0 -> IabController(dependency!!.get() as Context)
        1 -> FragmentNavigator(dependency!!.get() as Context)
        2 -> PinterestMediaMapper(dependency!!.get() as SharedPreferences)
        3 -> dependency!!.get() as Context
        4 -> RewardProfileViewModel().also { it.rewardAdManager = DoubleCheck.lazy(dependency!!) as dagger.Lazy<com.code.app.view.main.reward.RewardManager> }
        5 -> ContentScraperRepository(dependency!!.get() as AppDependencies)
        6 -> WebViewContentSource(dependency!!.get() as ServiceFactory)
        7 -> InstagramContentSource(dependency!!.get() as ScrapeDependencies)
        8 -> DefaultContentSource(dependency!!.get() as ContentScraper)
        9 -> TwitchSelectorScrape(dependency!!.get() as TwitchWebSession)
        10 -> WebViewSelectorScrape(dependency!!.get() as AppDependencies)
        12 -> AppConfigLoader(dependency!!.get() as DataUtils)
        13 -> AdShowController(dependency!!.get() as AdsEligibility)
        14 -> ThrottledAdShower(dependency!!.get() as AdsEligibility)
        15 -> RewardedAdHolder(dependency!!.get() as AdsEligibility)
        else -> throw IllegalArgumentException("unknown binding $kind")
    }
}
