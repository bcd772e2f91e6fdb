/*
 * Fills the injected fields of one fragment type, chosen by kind. Each case casts the fragment and
 * sets its androidInjector from the subcomponent's createFragmentMap. It also sets vmFactory
 * lazily from the component's view-model binding, then adds the bindings only that fragment uses.
 * Most fields are Memoize.lazy wrappers; a few are fetched at injection time.
 */
package app.injection;

import android.content.ComponentCallbacks;
import android.content.SharedPreferences;

import app.download.SettingsManager;

import com.code.app.view.download.WebSignInFragment;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.PrivacyFragment;
import app.purchase.AdsEligibility;
import android.content.Context;
import managers.MoreMenuManager;

import inject.Memoize;

import injector.MembersInjector;

/**
 * FragmentInjectorFactory creates instances with kinds 0, 2, 3, 4, 5 and 1. Kind 1 has no case of
 * its own and reaches the default branch, which handles WebSignInFragment.
 */
public final class FragmentInjector implements MembersInjector {
    public final int kind;
    public final AppComponent component;
    public final SettingsManager subcomponent;

    public FragmentInjector(AppComponent appComponent, SettingsManager settingsManager, int i) {
        this.kind = i;
        this.component = appComponent;
        this.subcomponent = settingsManager;
    }

    @Override
    public final void injectMembers(ComponentCallbacks componentCallbacks) {
        // A fragment of another type than the kind expects throws ClassCastException at the case's
        // cast, before any field is set. Every case returns, so none falls through.
        switch (kind) {
            case 0: {
                CongratulationFragment fragment = (CongratulationFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                return;
            }

            case 2: {
                DownloadListFragment fragment = (DownloadListFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                fragment.preferences = Memoize.lazy(component.reportProvider);
                // adManager, bannerAdManager and nativeAdManager are three separate lazy wrappers
                // over the same adManagerProvider. rewardAdManager instead goes through
                // lazyHolder.
                fragment.adManager = Memoize.lazy(component.adManagerProvider);
                fragment.rewardAdManager = Memoize.lazy(component.lazyHolder);
                fragment.errorReport = Memoize.lazy(component.reportFragmentProvider);
                fragment.bannerAdManager = Memoize.lazy(component.adManagerProvider);
                fragment.nativeAdManager = Memoize.lazy(component.adManagerProvider);
                return;
            }
            case 3: {
                MoreTabFragment fragment = (MoreTabFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                // MoreMenuManager is built eagerly, fetching repositoryProvider and the
                // application context now. Its casts to AdsEligibility and Context fail during
                // injection if the bindings produce other types.
                fragment.menuManager = new MoreMenuManager((AdsEligibility) component.repositoryProvider.get(), (Context) component.applicationContext.get());
                // The three iab fields come from three different bindings:
                // appAssetsProviderProvider, lazyHolder and contextLazyHolder.
                fragment.iabManager = Memoize.lazy(component.appAssetsProviderProvider);
                fragment.iabManagerBackup = Memoize.lazy(component.lazyHolder);
                fragment.iabManagerFallback = Memoize.lazy(component.contextLazyHolder);
                return;
            }
            case 4: {
                PrivacyFragment fragment = (PrivacyFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                return;
            }
            case 5: {
                RewardProfileFragment fragment = (RewardProfileFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                fragment.rewardAdManager = Memoize.lazy(component.lazyHolder);
                return;
            }
            default: {
                WebSignInFragment fragment = (WebSignInFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.vmFactory = Memoize.lazy(component.appContextProvider);
                // Unlike DownloadListFragment's lazy preferences, this value is fetched
                // immediately and cast to SharedPreferences.
                fragment.preferences = (SharedPreferences) component.reportProvider.get();
                return;
            }
        }
    }
}
