package app.injection;

import android.content.ComponentCallbacks;
import android.content.SharedPreferences;

import app.download.SettingsManager;

import com.code.app.view.download.WebSignInFragment;
import com.code.app.view.main.reward.CongratulationFragment;

import inject.Memoize;

import injector.MembersInjector;

/**
 * Kind 0 injects CongratulationFragment. Any other kind injects WebSignInFragment.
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
        switch (kind) {
            case 0: {
                CongratulationFragment fragment = (CongratulationFragment) componentCallbacks;
                // createFragmentMap runs on each injection, so each fragment gets its own child
                // injector.
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.viewModelFactory = Memoize.lazy(component.appContextProvider);
                return;
            }

            // Any kind other than 0 lands here. Passing a non-WebSignInFragment throws
            // ClassCastException.
            default: {
                WebSignInFragment fragment = (WebSignInFragment) componentCallbacks;
                fragment.androidInjector = subcomponent.createFragmentMap();
                fragment.viewModelFactory = Memoize.lazy(component.appContextProvider);
                // Fetched eagerly, unlike the lazy viewModelFactory. The reportProvider value must
                // be a SharedPreferences.
                fragment.preferences = (SharedPreferences) component.reportProvider.get();
                return;
            }
        }
    }
}
