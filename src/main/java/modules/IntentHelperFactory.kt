package modules

import app.mirevel.AdPreloader
import app.purchase.AdsEligibility
import javax.inject.Provider

/**
 * Ad bindings of the ad module: 0 the AdManager (built by its own provider), 1 the ads
 * eligibility (likewise), 2-4 the native-ad preloaders (inline, exit dialog, banner).
 */
class IntentHelperFactory(module: Any?, private val dependency: Provider<*>, private val kind: Int) : Provider<Any> {
    override fun get(): Any = when (kind) {
        0, 1 -> dependency.get()!!
        else -> AdPreloader(dependency.get() as AdsEligibility)
    }
}
