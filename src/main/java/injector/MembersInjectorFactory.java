package injector;

import android.content.ComponentCallbacks;

import dagger.android.AndroidInjector;

/** Makes the injector of one app component (dagger-android's AndroidInjector.Factory). */
public interface MembersInjectorFactory extends AndroidInjector.Factory<Object> {
    MembersInjector create(ComponentCallbacks componentCallbacks);

    @Override
    default AndroidInjector<Object> create(Object instance) {
        return create((ComponentCallbacks) instance);
    }
}
