/*
 * Creates the members injector for one fragment type. The kind selects the expected fragment
 * class, which is enforced by a cast. The result is a new FragmentInjector carrying the matching
 * injector kind and this factory's component and subcomponent.
 */
package app.injection;

import android.content.ComponentCallbacks;

import app.download.SettingsManager;

import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.download.WebSignInFragment;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.PrivacyFragment;

import injector.MembersInjector;
import injector.MembersInjectorFactory;

public final class FragmentInjectorFactory implements MembersInjectorFactory {
    public final int kind;
    public final AppComponent component;
    public final SettingsManager subcomponent;

    public FragmentInjectorFactory(AppComponent appComponent, SettingsManager settingsManager, int i) {
        this.kind = i;
        this.component = appComponent;
        this.subcomponent = settingsManager;
    }

    @Override
    public final MembersInjector create(ComponentCallbacks componentCallbacks) {
        // This kind maps to FragmentInjector's kind as 0→0, 1→2, 2→3, 3→4, 4→5 and any other→1.
        // FragmentInjector has no case 1, so that injector takes its default WebSignInFragment
        // branch.
        switch (kind) {
            case 0:
                // Assigning the cast back only enforces the type: a mismatched fragment throws
                // ClassCastException, and the fragment itself is never passed to the injector.
                componentCallbacks = (CongratulationFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 0);

            case 1:
                componentCallbacks = (DownloadListFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 2);

            case 2:
                componentCallbacks = (MoreTabFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 3);

            case 3:
                componentCallbacks = (PrivacyFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 4);

            case 4:
                componentCallbacks = (RewardProfileFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 5);

            default:
                componentCallbacks = (WebSignInFragment) componentCallbacks;
                return new FragmentInjector(this.component, this.subcomponent, 1);
        }
    }
}
