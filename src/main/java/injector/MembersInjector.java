package injector;

import android.content.ComponentCallbacks;

import dagger.android.AndroidInjector;

/** Injects the members of one app component (an activity, service, fragment or the application). */
public interface MembersInjector extends AndroidInjector<Object> {
    void injectMembers(ComponentCallbacks componentCallbacks);

    @Override
    default void inject(Object instance) {
        injectMembers((ComponentCallbacks) instance);
    }
}
