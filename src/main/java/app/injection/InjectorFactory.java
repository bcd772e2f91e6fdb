/*
 * Creates members injectors for the two Android components that AppComponent's dispatcher routes
 * here. AutoDownloadService receives a Listener over the component. MainActivity receives a newly
 * built subcomponent holding the component, itself, one fragment factory provider per fragment
 * type and one further binding.
 */
package app.injection;

import android.content.ComponentCallbacks;

import app.download.SettingsManager;
import app.promotion.ServiceProvider;

import autodownload.Listener;

import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.main.MainActivity;

import injector.MembersInjector;
import injector.MembersInjectorFactory;

public final class InjectorFactory implements MembersInjectorFactory {
    public final int kind;
    public final AppComponent component;

    public InjectorFactory(AppComponent appComponent, int i) {
        this.kind = i;
        this.component = appComponent;
    }

    // Kind 0 serves AutoDownloadService, any other kind builds the MainActivity subcomponent.
    @Override
    public final MembersInjector create(ComponentCallbacks componentCallbacks) {
        int i = this.kind;
        if (i == 0) {
            // The cast only enforces the type; any other object throws ClassCastException.
            componentCallbacks = (AutoDownloadService) componentCallbacks;
            return new Listener(this.component);
        }
        componentCallbacks = (MainActivity) componentCallbacks;
        // A new SettingsManager is made on every MainActivity create call, so each call gets its
        // own set of fragment factory providers.
        SettingsManager settingsManager = new SettingsManager(0);
        // second points back at the subcomponent itself and first at the component. The
        // FragmentFactoryProviders read both slots only when their get runs.
        settingsManager.second = settingsManager;
        AppComponent component = this.component;
        settingsManager.first = component;
        // third through eighth take kinds 0 to 5, which FragmentFactoryProvider maps to MoreTab,
        // Privacy, DownloadList, WebSignIn, Congratulation and RewardProfile fragments.
        settingsManager.third = new FragmentFactoryProvider(settingsManager, 0);
        settingsManager.fourth = new FragmentFactoryProvider(settingsManager, 1);
        settingsManager.fifth = new FragmentFactoryProvider(settingsManager, 2);
        settingsManager.sixth = new FragmentFactoryProvider(settingsManager, 3);
        settingsManager.seventh = new FragmentFactoryProvider(settingsManager, 4);
        settingsManager.eighth = new FragmentFactoryProvider(settingsManager, 5);
        // ninth combines the component's repositoryProvider and reportProvider.
        settingsManager.ninth = new ServiceProvider(component.repositoryProvider, component.reportProvider);
        return settingsManager;
    }
}
