/*
 * Supplies a new FragmentInjectorFactory on each get, built from the component and subcomponent
 * stored in the SettingsManager it was given.
 */
package app.injection;

import app.download.SettingsManager;

import inject.Provider;

public final class FragmentFactoryProvider implements Provider {
    public final int kind;
    public final SettingsManager subcomponent;

    public FragmentFactoryProvider(SettingsManager settingsManager, int i) {
        this.kind = i;
        this.subcomponent = settingsManager;
    }

    @Override
    public final Object get() {
        // This kind is not the factory's kind: 0→2 MoreTabFragment, 1→3 PrivacyFragment, 2→1
        // DownloadListFragment, 3→5 WebSignInFragment, 4→0 CongratulationFragment, any other→4
        // RewardProfileFragment.
        switch (kind) {
            case 0:
                // first and second are read when get runs, not in the constructor, so they must be
                // filled before the first get.
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 2);

            case 1:
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 3);

            case 2:
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 1);

            case 3:
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 5);

            case 4:
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 0);

            default:
                return new FragmentInjectorFactory((AppComponent) subcomponent.first, (SettingsManager) subcomponent.second, 4);
        }
    }
}
