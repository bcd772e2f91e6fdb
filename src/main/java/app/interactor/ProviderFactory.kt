/*
 * Builds one object per get() call, with kind choosing the recipe: 0 a ServiceRegistry, 1 a
 * ContentSelectorCache, 2 an AdsEligibility, 3 the PostExecutionThread from source as is, 4 the
 * default SharedPreferences, and any other kind a filled ServiceRegistry. source supplies the
 * first input, usually a Context. dependency is another factory whose get() supplies the second
 * input, cast to the type each kind expects. The kind-5 path needs a dependency ProviderFactory
 * whose get() returns a ServiceRegistry, and it fills that registry's interactors map from a
 * string resource.
 */
package app.interactor

import android.content.Context
import app.ads.AdsSource
import app.config.ContentSelectorCache
import app.injection.AppComponent
import app.executor.PostExecutionThread
import app.inject.CachedValues
import app.inject.InstanceSource
import app.inject.ValueFactory
import app.inject.ValueSource
import app.module.ConfigSourceFactory
import app.network.NetworkAwareUseCase
import app.prefs.PreferenceNames
import app.purchase.AdsEligibility
import app.scrape.DownloadListViewModelFactory
import app.source.ConfigSource
import com.code.app.MainApplication
import com.code.app.R

class ProviderFactory : ValueFactory {
    // Selects which dependency get() builds
    val kind: Int
    /**
     * Gives the first input of each recipe; the cast applied to its value depends on kind.
     */
    val source: ValueSource
    /**
     * Typed Any so each constructor can store a different factory type. A kind paired with the
     * wrong dependency type fails with ClassCastException inside get().
     */
    val dependency: Any

    constructor(source: ValueSource, dependency: ValueFactory, kind: Int) {
        this.kind = kind
        this.source = source
        this.dependency = dependency
    }

    constructor(
        module: io.reactivex.rxjava3.internal.operators.observable.a_2,
        source: InstanceSource,
        registryFactory: ProviderFactory
    ) {
        // Fixes kind 5, so get() takes the else branch and expects registryFactory to yield a
        // ServiceRegistry.
        this.kind = 5
        this.source = source
        this.dependency = registryFactory
    }

    /**
     * Like the first constructor, but it takes a dependency of any type, as kind 2 needs an
     * AdsSource.
     */
    constructor(dependency: Any, source: ValueSource, kind: Int) {
        this.kind = kind
        this.dependency = dependency
        this.source = source
    }

    override fun get(): Any {
        return when (kind) {
            0 -> {
                val context = source.get() as Context
                val serviceInteractor = (dependency as DownloadListViewModelFactory).get() as ServiceInteractor
                ServiceRegistry(context, serviceInteractor)
            }
            1 -> {
                val context = source.get() as Context
                val configSource = (dependency as ConfigSourceFactory).get() as ConfigSource
                ContentSelectorCache(context, configSource)
            }
            2 -> {
                // Both inputs are passed wrapped by CachedValues.lazyOf rather than by calling
                // get() on them here.
                val first = CachedValues.lazyOf<billing.IabController>(source)
                val second = CachedValues.lazyOf<com.code.app.view.main.reward.RewardManager>(dependency as AdsSource)
                AdsEligibility(first, second)
            }
            3 -> {
                val postExecutionThread = source.get() as PostExecutionThread
                postExecutionThread
            }
            4 -> {
                val context = source.get() as Context
                context.getSharedPreferences(PreferenceNames.defaultName(context), 0)
            }
            else -> {
                // Every kind other than 0 to 4 lands here. source must give the MainApplication
                // itself, because it is cast to reach diComp.
                val context = source.get() as Context
                val serviceRegistry = (dependency as ProviderFactory).get() as ServiceRegistry
                val appComponent: AppComponent = (context as MainApplication).diComp
                val application = appComponent.application
                // The list is split on commas with no trimming, so "x, y" yields " y", which
                // matches no named case and gets createAppHelper(). An empty resource yields one
                // entry "", handled the same way.
                val services = context.getString(R.string.pref_common_service_include_by_default_values)
                for (service in services.split(",")) {
                    // Five names get a ContentInteractor that shares the scheduler and
                    // PostExecutionThread providers but has its own repository provider. Every
                    // other name, known or not, gets createAppHelper(). The interactor is built
                    // before the map is checked.
                    val interactor: NetworkAwareUseCase = when (service) {
                        "booyah" -> appComponent.createAppHelper()
                        "facebook" -> ContentInteractor(
                            application,
                            appComponent.userProvider.get() as io.reactivex.rxjava3.core.Scheduler,
                            appComponent.settingsProvider.get() as PostExecutionThread,
                            appComponent.preferencesProvider.get() as app.repository.ContentRepository
                        )
                        "imgur" -> appComponent.createAppHelper()
                        "instagram" -> ContentInteractor(
                            application,
                            appComponent.userProvider.get() as io.reactivex.rxjava3.core.Scheduler,
                            appComponent.settingsProvider.get() as PostExecutionThread,
                            appComponent.rewardProvider.get() as app.repository.ContentRepository
                        )
                        "kick" -> appComponent.createAppHelper()
                        "nimotv" -> appComponent.createAppHelper()
                        "omlet" -> appComponent.createAppHelper()
                        "pinterest" -> ContentInteractor(
                            application,
                            appComponent.userProvider.get() as io.reactivex.rxjava3.core.Scheduler,
                            appComponent.settingsProvider.get() as PostExecutionThread,
                            appComponent.downloadListProvider.get() as app.repository.ContentRepository
                        )
                        "reddit" -> appComponent.createAppHelper()
                        "snackvideo" -> appComponent.createAppHelper()
                        "tiktok" -> appComponent.createAppHelper()
                        "triller" -> appComponent.createAppHelper()
                        "tumblr" -> appComponent.createAppHelper()
                        "twitch" -> ContentInteractor(
                            application,
                            appComponent.userProvider.get() as io.reactivex.rxjava3.core.Scheduler,
                            appComponent.settingsProvider.get() as PostExecutionThread,
                            appComponent.webSignInProvider.get() as app.repository.ContentRepository
                        )
                        "twitter" -> ContentInteractor(
                            application,
                            appComponent.userProvider.get() as io.reactivex.rxjava3.core.Scheduler,
                            appComponent.settingsProvider.get() as PostExecutionThread,
                            appComponent.sharedPrefsProvider.get() as app.repository.ContentRepository
                        )
                        else -> appComponent.createAppHelper()
                    }

                    val interactors = serviceRegistry.interactors
                    // An interactor already stored under this name has f() called before it is
                    // replaced. So a name listed twice keeps only the second interactor, after f()
                    // runs on the first.
                    if (interactors.containsKey(service)) {
                        val interactor2 = interactors[service]
                        if (interactor2 != null) {
                            interactor2.f()
                        }
                    }
                    interactors[service] = interactor
                }
                // Returns the registry obtained from the dependency, now filled with one
                // interactor per listed name.
                serviceRegistry
            }
        }
    }
}
