/*
 * Builds and holds the application-wide object graph. The constructor creates each binding as a
 * provider that takes its dependencies as other providers, so the creation order follows the
 * dependency order. One cycle is closed afterwards through a holder whose delegate is filled in
 * later. The getters hand these same providers to MainApplication and to the MainActivity
 * subcomponent, several of them under more than one name. injectMembers fills MainApplication's
 * fields, while buildDownloadInjector and createAppHelper assemble a new object from the providers
 * on each call.
 */
package app.injection;

import android.app.Application;
import android.content.ComponentCallbacks;

import app.compat2.CompatHelper;
import app.intent2.IntentHelper;
import app.interactor.ServiceInteractor;
import app.interactor.ProviderFactory;
import app.promotion.ServiceProvider;
import app.repository.WebViewContentSource;
import app.scrape.AppAssetsProviderFactory;
import app.scrape.DownloadListViewModelFactory;
import app.scrape.DownloadServiceProviderFactory;
import app.scrape.PlaybackViewModelFactory;
import io.reactivex.rxjava3.core.Scheduler;
import app.support.MapUtils;
import app.view.more.ActivityUtils;

import assets.AppAssetsFactory;

import binding.BindingFactory;

import com.quatera.lib.AdManager;
import com.code.app.MainApplication;
import com.code.app.downloader.DownloadClient;
import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadFragment;
import com.code.app.view.download.DownloadListViewModel;
import com.code.app.view.download.filelist.FileInfoListViewModel;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.report.ReportManager;
import com.code.app.view.main.report.ReportManagerFactory;
import com.code.app.view.main.reward.RewardManager;
import com.code.app.view.main.reward.RewardManagerFactory;
import com.code.app.view.main.reward.RewardProfileViewModel;
import com.code.app.view.more.MoreMenuViewModel;
import com.code.app.view.more.apps.MoreAppListViewModel;
import com.code.domain.logic.model.AppAssets;

import app.config.ContentSelectorCache;
import content.ContentSelectorFactory;

import com.google.common.collect.ImmutableMap;
import dispatch.DispatchingInjector;

import app.executor.PostExecutionThread;
import executor.PostExecutionThreadFactory;

import factory.SwitchingProvider;

import filelist.FileInfoListViewModelFactory;

import files.FileStoreFactory;

import inject.InstanceProvider;
import inject.Memoize;
import inject.Provider;

import injector.MembersInjector;

import java.util.LinkedHashMap;

import mapper.MapperProviders;

import modules.IntentHelperFactory;

import moreapps.MoreAppListViewModelFactory;

import prefs.PreferenceFactory;

import setup.ModuleFactory;
import setup.WorkerFactory;

/**
 * Every field is final and assigned only in the constructor, so the wiring is fixed once
 * construction ends. The one exception is lazyHolder's delegate, which is filled in partway
 * through the constructor.
 */
public final class AppComponent implements MembersInjector {
    /**
     * SubcomponentProvider reads component.self when its get runs, and appComponent() returns it;
     * it is always this same object.
     */
    public final AppComponent self = this;
    public final Application application;
    /**
     * Kind 0: its get returns an InjectorFactory of kind 1, which builds a new MainActivity
     * subcomponent on each create call.
     */
    public final SubcomponentProvider mainActivityInjectorFactory;
    /**
     * Kind 1: its get returns an InjectorFactory of kind 0, which injects AutoDownloadService
     * through a Listener over this component.
     */
    public final SubcomponentProvider autoDownloadServiceInjectorFactory;
    /**
     * Wraps the MainApplication instance; the bindings below that need the application receive
     * this holder, under the local name contextHolder.
     */
    public final InstanceProvider applicationContext;
    public final Provider appAssets;
    public final Provider appAssetsProviderProvider;
    /**
     * Created without a delegate and handed to appAssetsProvider before the reward manager binding
     * exists. The constructor later sets the delegate to rewardManagerProvider. This closes the
     * cycle reward manager → adManagerProvider → dataProviderFactory → serviceProvider →
     * appAssetsProvider → lazyHolder.
     */
    public final SwitchingProvider lazyHolder;
    public final Provider repositoryProvider;
    public final Provider provider01;
    public final Provider provider02;
    public final Provider provider03;
    public final Provider provider04;
    public final Provider provider05;
    public final Provider provider06;
    public final Provider adManagerProvider;
    public final Provider adConfigProvider;
    public final SwitchingProvider contextLazyHolder;
    public final Provider userProvider;
    public final Provider settingsProvider;
    public final Provider dispatcherProvider;
    public final Provider clockProvider;
    public final Provider sessionProvider;
    /**
     * Unlike most bindings here, it is not wrapped by Memoize.provider. getStartupServiceProvider
     * returns it, and DownloadFragment and MainApplication wrap it with Memoize.lazy.
     */
    public final ProviderFactory downloadInjectorProvider;
    public final Provider reportProvider;
    public final Provider loggerProvider;
    public final Provider adsHelperProvider;
    public final BindingFactory reportPresenterProvider;
    public final Provider reportFragmentProvider;
    public final Provider downloadRepositoryProvider;
    public final Provider downloadListProvider;
    public final Provider fileInfoProvider;
    public final Provider rewardProvider;
    public final Provider preferencesProvider;
    public final Provider sharedPrefsProvider;
    public final Provider fileCacheProvider;
    public final Provider fileStoreProvider;
    public final Provider webSignInProvider;
    /**
     * Registered in the view-model map under DownloadListViewModel.class.
     */
    public final DownloadListViewModelFactory viewModelFactory;
    /**
     * Built over lazyHolder with kind 4 and registered in the view-model map under
     * RewardProfileViewModel.class.
     */
    public final SwitchingProvider rewardLazyHolder;
    /**
     * Built from the view-model map; every FragmentInjector case sets the fragment's vmFactory
     * lazily from this binding.
     */
    public final Provider appContextProvider;
    public final Provider workerProvider;

    public AppComponent(CompatHelper compatHelper, IntentHelper intentHelper,
            io.reactivex.rxjava3.internal.operators.observable.a_2 componentFactory, MainApplication mainApplication) {
        // Assigned before the null check below, so a null application throws only after the two
        // subcomponent providers exist.
        this.application = mainApplication;
        this.mainActivityInjectorFactory = new SubcomponentProvider(this, 0);
        this.autoDownloadServiceInjectorFactory = new SubcomponentProvider(this, 1);
        // A null application stops construction with NullPointerException before any binding that
        // captures it is created.
        if (mainApplication == null) {
            throw new NullPointerException("instance cannot be null");
        }
        this.applicationContext = new InstanceProvider(mainApplication);

        // Bindings are created in dependency order because each provider receives the providers it
        // needs as constructor arguments, and the fields they read must already be set.
        this.appAssets = Memoize.provider(AppAssetsFactory.INSTANCE);
        this.appAssetsProviderProvider = Memoize.provider(new SwitchingProvider(applicationContext, 0));
        this.lazyHolder = new SwitchingProvider();
        // lazyHolder is passed here while its delegate is still null; the delegate is assigned
        // further down, before the constructor returns.
        Provider appAssetsProvider = Memoize.provider(new ProviderFactory(appAssetsProviderProvider, lazyHolder, 2));
        Provider serviceProvider = Memoize.provider(new IntentHelperFactory(intentHelper, appAssetsProvider, 1));
        // The same provider is kept as repositoryProvider. FragmentInjector casts its value to
        // AdsEligibility, and InjectorFactory passes it into the subcomponent's ninth slot.
        this.repositoryProvider = serviceProvider;
        // provider01 through provider06 and dataProvider07 are all built over serviceProvider.
        // They are then all passed, together with appAssets and serviceProvider, into
        // dataProviderFactory, from which adManagerProvider is built.
        this.provider01 = Memoize.provider(new SwitchingProvider(intentHelper, serviceProvider, 14));
        this.provider02 = Memoize.provider(new SwitchingProvider(intentHelper, serviceProvider, 15));
        this.provider03 = Memoize.provider(new ServiceProvider(intentHelper, applicationContext, serviceProvider, 1));
        this.provider04 = Memoize.provider(new SwitchingProvider(intentHelper, serviceProvider, 13));
        this.provider05 = Memoize.provider(new IntentHelperFactory(intentHelper, serviceProvider, 2));
        this.provider06 = Memoize.provider(new IntentHelperFactory(intentHelper, serviceProvider, 3));
        final Provider dataProvider07 = Memoize.provider(new IntentHelperFactory(intentHelper, serviceProvider, 4));
        final Provider dataProviderFactory = Memoize.provider(new AppAssetsProviderFactory(appAssets, provider01, provider02, provider03, provider04, provider05, provider06, dataProvider07, serviceProvider, 1));
        this.adManagerProvider = Memoize.provider(new IntentHelperFactory(intentHelper, dataProviderFactory, 0));
        this.adConfigProvider = Memoize.provider(new ModuleFactory(componentFactory, 12));
        InstanceProvider contextHolder = applicationContext;
        // Built over the application context. It is handed to the reward manager binding,
        // DownloadFragment's navigator and MoreTabFragment's iabManagerFallback.
        this.contextLazyHolder = new SwitchingProvider(contextHolder, 1);
        SwitchingProvider lazyHolder = this.lazyHolder;
        Provider rewardManagerProvider = Memoize.provider(new RewardManagerFactory(contextHolder, adManagerProvider, adConfigProvider, appAssets, contextLazyHolder));
        // The delegate may only be set once.
        if (lazyHolder.delegate == null) {
            // Closes the cycle begun at appAssetsProvider. From here on, lazyHolder's delegate is
            // the reward manager binding, which itself depends on adManagerProvider.
            lazyHolder.delegate = rewardManagerProvider;
        } else {
            throw new IllegalStateException();
        }
        // createAppHelper casts this binding's value to Scheduler, and settingsProvider's value to
        // PostExecutionThread, so a factory producing another type fails there with
        // ClassCastException.
        this.userProvider = Memoize.provider(new BindingFactory(compatHelper, 1));
        Provider dispatcherFactory = Memoize.provider(PostExecutionThreadFactory.INSTANCE);
        this.settingsProvider = Memoize.provider(new ProviderFactory(compatHelper, dispatcherFactory, 3));
        this.dispatcherProvider = Memoize.provider(ContentSelectorFactory.INSTANCE);
        this.clockProvider = Memoize.provider(MapperProviders.CLOCK);
        Provider sessionSourceProvider = Memoize.provider(new DownloadListViewModelFactory(contextHolder, settingsProvider, dispatcherProvider, clockProvider, 0));
        // getWebSourceProvider returns this binding, and createAppHelper casts its value to
        // WebViewContentSource.
        this.sessionProvider = Memoize.provider(new SwitchingProvider(sessionSourceProvider, 6));
        // appHelperFactory takes the same four inputs as createAppHelper, in the same order. It
        // and appHelperProvider are reachable only through downloadInjectorProvider.
        DownloadListViewModelFactory appHelperFactory = new DownloadListViewModelFactory(contextHolder, userProvider, settingsProvider, sessionProvider, 1);
        ProviderFactory appHelperProvider = new ProviderFactory(contextHolder, appHelperFactory, 0);
        this.downloadInjectorProvider = new ProviderFactory(componentFactory, contextHolder, appHelperProvider);
        // Read widely: as fragment and DownloadFragment preferences, as MainApplication's
        // interstitialAdLoader, in the subcomponent's ninth slot, and eagerly as SharedPreferences
        // in WebSignInFragment.
        this.reportProvider = Memoize.provider(new ProviderFactory(componentFactory, contextHolder, 4));

        this.loggerProvider = Memoize.provider(new SwitchingProvider(dispatcherProvider, 12));
        PreferenceFactory adsHelperFactory = new PreferenceFactory(userProvider, settingsProvider, loggerProvider, 3);
        // injectMembers casts this value to ContentSelectorCache; getContentSelectorCacheProvider
        // and getSecondLazyProvider both return this same provider.
        this.adsHelperProvider = Memoize.provider(new ProviderFactory(contextHolder, adsHelperFactory, 1));
        SwitchingProvider reportContextFactory = new SwitchingProvider(contextHolder, 3);
        // Not memoized. It is exposed as downloadManagerProvider, becomes DownloadFragment's
        // downloadManager, and is the last argument of the DownloadListViewModel factory.
        this.reportPresenterProvider = new BindingFactory(componentFactory, reportContextFactory);
        // buildDownloadInjector fetches this value immediately and casts it to ReportManager.
        this.reportFragmentProvider = Memoize.provider(ReportManagerFactory.INSTANCE);
        this.downloadRepositoryProvider = Memoize.provider(new ServiceProvider(componentFactory, contextHolder, reportProvider, 2));
        Provider reportDataProvider = Memoize.provider(new SwitchingProvider(reportProvider, 2));
        Provider downloadListFactory = Memoize.provider(new AppAssetsProviderFactory(contextHolder, adConfigProvider, downloadRepositoryProvider, reportDataProvider, clockProvider, userProvider, settingsProvider, dispatcherProvider, reportFragmentProvider, 0));
        // Like sessionProvider, rewardProvider, preferencesProvider, sharedPrefsProvider and
        // webSignInProvider, this wraps its factory in a SwitchingProvider with its own integer.
        // The wrapper is what the getters return.
        this.downloadListProvider = Memoize.provider(new SwitchingProvider(downloadListFactory, 8));

        this.fileInfoProvider = Memoize.provider(new ServiceProvider(componentFactory, downloadRepositoryProvider, adConfigProvider, 3));
        Provider webMapperProvider = Memoize.provider(MapperProviders.WEB_MAPPER);
        Provider rewardFactory = Memoize.provider(new PlaybackViewModelFactory(contextHolder, fileInfoProvider, webMapperProvider, settingsProvider, clockProvider, dispatcherProvider));
        this.rewardProvider = Memoize.provider(new SwitchingProvider(rewardFactory, 7));

        Provider preferencesFactory = Memoize.provider(new PreferenceFactory(contextHolder, settingsProvider, dispatcherProvider, 1));
        this.preferencesProvider = Memoize.provider(new SwitchingProvider(preferencesFactory, 5));

        Provider sharedPrefsFactory = Memoize.provider(new PreferenceFactory(contextHolder, settingsProvider, dispatcherProvider, 2));
        this.sharedPrefsProvider = Memoize.provider(new SwitchingProvider(sharedPrefsFactory, 10));

        // fileInfoProvider, fileCacheProvider and fileStoreProvider share the same three inputs
        // and differ only in the trailing integer, 3, 4 and 5.
        this.fileCacheProvider = Memoize.provider(new ServiceProvider(componentFactory, downloadRepositoryProvider, adConfigProvider, 4));
        this.fileStoreProvider = Memoize.provider(new ServiceProvider(componentFactory, downloadRepositoryProvider, adConfigProvider, 5));
        Provider fileStoreFactory = Memoize.provider(FileStoreFactory.INSTANCE);
        Provider webSignInFactory = Memoize.provider(new DownloadServiceProviderFactory(contextHolder, settingsProvider, dispatcherProvider, clockProvider, fileCacheProvider, fileStoreProvider, fileStoreFactory));
        this.webSignInProvider = Memoize.provider(new SwitchingProvider(webSignInFactory, 9));

        Provider webSettingsProvider = Memoize.provider(new ModuleFactory(compatHelper, 11));
        PreferenceFactory downloadListModelFactory = new PreferenceFactory(webSettingsProvider, settingsProvider, contextHolder, 0);
        // Unlike the bindings around it, not wrapped by Memoize.provider; it is placed directly
        // into the view-model map below.
        this.viewModelFactory = new DownloadListViewModelFactory(reportProvider, contextHolder, downloadListModelFactory, reportPresenterProvider);

        // Uses the field rather than the local alias; both name the same holder, whose delegate is
        // already set at this point.
        this.rewardLazyHolder = new SwitchingProvider(this.lazyHolder, 4);
        // The expected size of 5 matches the five view-model classes put below; LinkedHashMap
        // keeps them in insertion order.
        LinkedHashMap map = MapUtils.newLinkedHashMapWithExpectedSize(5);
        map.put(MoreMenuViewModel.class, ActivityUtils.INSTANCE);
        map.put(MoreAppListViewModel.class, MoreAppListViewModelFactory.INSTANCE);
        DownloadListViewModelFactory viewModelFactory = this.viewModelFactory;
        // A missing provider is rejected with NullPointerException("provider") before it is put in
        // the map, so no entry holds null.
        if (viewModelFactory == null) {
            throw new NullPointerException("provider");
        }
        map.put(DownloadListViewModel.class, viewModelFactory);
        map.put(FileInfoListViewModel.class, FileInfoListViewModelFactory.INSTANCE);
        SwitchingProvider rewardLazyHolder = this.rewardLazyHolder;
        if (rewardLazyHolder == null) {
            throw new NullPointerException("provider");
        }
        map.put(RewardProfileViewModel.class, rewardLazyHolder);
        // The finished map is wrapped as a fixed instance, and the view-model binding is built
        // over it.
        InstanceProvider viewModelMap = new InstanceProvider(map);
        this.appContextProvider = Memoize.provider(new BindingFactory(viewModelMap, 0));

        this.workerProvider = Memoize.provider(WorkerFactory.INSTANCE);
    }

    // The content providers under the names MainApplication reads them by.
    public final javax.inject.Provider getStartupServiceProvider() {
        return downloadInjectorProvider;
    }

    @SuppressWarnings("unchecked")
    public final javax.inject.Provider<ContentSelectorCache> getContentSelectorCacheProvider() {
        // Casting through the raw type only changes the static type. No check of the value happens
        // here, so a binding returning something other than ContentSelectorCache fails with
        // ClassCastException where the caller uses the result.
        return (javax.inject.Provider<ContentSelectorCache>) (javax.inject.Provider) adsHelperProvider;
    }

    public final Provider getWebSourceProvider() {
        // The same provider that createAppHelper reads, so both see one binding.
        return sessionProvider;
    }

    public final Provider getTwitterSourceProvider() {
        return sharedPrefsProvider;
    }

    public final Provider getTwitchSourceProvider() {
        return webSignInProvider;
    }

    public final Provider getPinterestSourceProvider() {
        return downloadListProvider;
    }

    public final Provider getInstagramSourceProvider() {
        return rewardProvider;
    }

    public final Provider getFacebookSourceProvider() {
        return preferencesProvider;
    }

    // The injector factories and the MainActivity bindings under the names its subcomponent reads.
    public final javax.inject.Provider getMainActivityInjectorProvider() {
        return mainActivityInjectorFactory;
    }

    public final javax.inject.Provider getAutoDownloadServiceInjectorProvider() {
        return autoDownloadServiceInjectorFactory;
    }

    public final javax.inject.Provider getFirstLazyProvider() {
        // The view-model map binding that every fragment injector uses as vmFactory.
        return appContextProvider;
    }

    public final javax.inject.Provider getSecondLazyProvider() {
        // The same provider as getContentSelectorCacheProvider, but without the cast.
        return adsHelperProvider;
    }

    public final javax.inject.Provider getThirdLazyProvider() {
        return adManagerProvider;
    }

    public final javax.inject.Provider getFifthLazyProvider() {
        return reportProvider;
    }

    public final javax.inject.Provider getSixthLazyProvider() {
        return appAssetsProviderProvider;
    }

    public final javax.inject.Provider getSeventhLazyProvider() {
        // Returns a new lambda on every call; each get calls FirebaseAnalytics.getInstance with
        // the application instead of reading a stored binding.
        return () -> com.google.firebase.analytics.FirebaseAnalytics.getInstance(application);
    }

    public final javax.inject.Provider getEighthLazyProvider() {
        // getThirdLazyProvider returns the same adManagerProvider.
        return adManagerProvider;
    }

    public final javax.inject.Provider getNinthLazyProvider() {
        // Returns the holder itself; because the constructor has set its delegate, callers reach
        // the reward manager binding through it.
        return lazyHolder;
    }

    public final DownloadFragment downloadFragment() {
        // Delegates to buildDownloadInjector, so each call yields a new fragment.
        return buildDownloadInjector();
    }

    public final AppComponent appComponent() {
        return self;
    }

    public final javax.inject.Provider downloadManagerProvider() {
        // The unmemoized binding that is also DownloadFragment's downloadManager.
        return reportPresenterProvider;
    }

    /**
     * Creates a new DownloadFragment on each call. Apart from application and errorReport, every
     * field is a Memoize.lazy wrapper over a binding. errorReport is fetched and cast to
     * ReportManager right away, so a wrong type fails during this call.
     */
    public final DownloadFragment buildDownloadInjector() {
        DownloadFragment fragment = new DownloadFragment();
        fragment.application = application;
        fragment.preferences = Memoize.lazy(reportProvider);
        fragment.navigator = Memoize.lazy(contextLazyHolder);
        fragment.adManager = Memoize.lazy(adManagerProvider);
        fragment.downloadManager = Memoize.lazy(reportPresenterProvider);
        fragment.errorReport = (ReportManager) reportFragmentProvider.get();
        fragment.socialInteractor = Memoize.lazy(downloadInjectorProvider);
        return fragment;
    }

    public final ServiceInteractor createAppHelper() {
        // Builds a new ServiceInteractor on each call from three values fetched now. Each value is
        // cast, so a binding of another type throws ClassCastException before construction.
        return new ServiceInteractor(application, (Scheduler) userProvider.get(), (PostExecutionThread) settingsProvider.get(),
                (WebViewContentSource) sessionProvider.get());
    }

    @Override
    public final void injectMembers(ComponentCallbacks componentCallbacks) {
        // Only MainApplication is accepted; any other ComponentCallbacks throws ClassCastException
        // here, before any field is set.
        MainApplication mainApplication = (MainApplication) componentCallbacks;
        // Maps each class to the provider whose get builds its InjectorFactory, so MainActivity
        // goes to kind 1 and AutoDownloadService to kind 0.
        ImmutableMap injectorFactories =
                ImmutableMap.of(MainActivity.class, mainActivityInjectorFactory,
                                AutoDownloadService.class, autoDownloadServiceInjectorFactory);
        mainApplication.androidInjector = new DispatchingInjector(injectorFactories);
        // A new DownloadClient is created on every injection rather than taken from a binding.
        mainApplication.downloader = new DownloadClient(application);
        // Relies on the constructor having set lazyHolder's delegate to the reward manager
        // binding.
        mainApplication.rewardManager = (RewardManager) lazyHolder.get();
        mainApplication.appAssets = (AppAssets) appAssets.get();
        // These two fields stay lazy; the other bindings are fetched and cast now, so their values
        // are created during injection.
        mainApplication.rewardedAdLoader = Memoize.lazy(downloadInjectorProvider);
        mainApplication.interstitialAdLoader = Memoize.lazy(reportProvider);
        mainApplication.adManager = (AdManager) adManagerProvider.get();
        mainApplication.appInitializer = (ContentSelectorCache) adsHelperProvider.get();
    }
}
