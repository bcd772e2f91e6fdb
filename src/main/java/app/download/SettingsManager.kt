/*
 * Injects a MainActivity from a component and from provider slots that are held in untyped public
 * fields. injectMembers first calls createFragmentMap, which maps eight activity, service and
 * fragment classes to providers and wraps that map in a DispatchingInjector. It then fills nine
 * lazy fields from providers. Every field that is read must be set before either method runs,
 * because each one is cast to its expected type at the point of use.
 */
package app.download

import app.injection.AppComponent
import com.code.app.view.download.AutoDownloadService
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.WebSignInFragment
import com.code.app.view.main.MainActivity
import com.code.app.view.main.reward.CongratulationFragment
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.PrivacyFragment
import android.content.ComponentCallbacks
import di.FactoryProvider
import dispatch.DispatchingInjector
import inject.ComponentInjector
import maps.ProviderMapBuilder
import providers.ScopedProvider
import scoping.LazyFactory

class SettingsManager : ComponentInjector {
    @JvmField
    var first: Any? = null
    @JvmField
    var fifth: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var seventh: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null
    @JvmField
    var sixth: Any? = null
    @JvmField
    var eighth: Any? = null
    @JvmField
    var ninth: Any? = null

    /**
     * The int argument is not used, so every bit of state comes from the public fields.
     */
    constructor(i: Int)

    fun createFragmentMap(): DispatchingInjector {
        // The builder is sized for the eight entries put below; if any slot is null or of the
        // wrong type, its cast throws before build() runs.
        val builder = ProviderMapBuilder(8)
        val component = this.first as AppComponent
        builder.put(MainActivity::class.java, component.mainActivityInjectorProvider)
        builder.put(AutoDownloadService::class.java, component.autoDownloadServiceInjectorProvider)
        // Providers for the fragment classes come from this object's fields third through eighth,
        // not from the component.
        builder.put(MoreTabFragment::class.java, third as FactoryProvider)
        builder.put(PrivacyFragment::class.java, fourth as FactoryProvider)
        builder.put(DownloadListFragment::class.java, fifth as FactoryProvider)
        builder.put(WebSignInFragment::class.java, sixth as FactoryProvider)
        builder.put(CongratulationFragment::class.java, seventh as FactoryProvider)
        builder.put(RewardProfileFragment::class.java, eighth as FactoryProvider)
        val map = builder.build()
        // Each call builds a new map and a new injector, so every injected activity gets its own
        // instance.
        return DispatchingInjector(map)
    }

    override fun injectMembers(instance: ComponentCallbacks) {
        // The parameter has the ComponentCallbacks type, but the cast means that only a
        // MainActivity can be passed.
        val mainActivity = instance as MainActivity
        mainActivity.androidInjector = createFragmentMap()
        val component = this.first as AppComponent
        mainActivity.firstLazy = LazyFactory.of(component.firstLazyProvider)
        mainActivity.secondLazy = LazyFactory.of(component.secondLazyProvider)
        mainActivity.thirdLazy = LazyFactory.of(component.thirdLazyProvider)
        // fourthLazy is the one lazy field built from this object's ninth field rather than from
        // the component, so ninth must be a ScopedProvider.
        mainActivity.fourthLazy = LazyFactory.of(this.ninth as ScopedProvider)
        mainActivity.fifthLazy = LazyFactory.of(component.fifthLazyProvider)
        mainActivity.sixthLazy = LazyFactory.of(component.sixthLazyProvider)
        mainActivity.seventhLazy = LazyFactory.of(component.seventhLazyProvider)
        mainActivity.eighthLazy = LazyFactory.of(component.eighthLazyProvider)
        mainActivity.ninthLazy = LazyFactory.of(component.ninthLazyProvider)
    }

}
