package app.injection;

import inject.Provider;

/**
 * Returns the injector factory for one of the two entries in the application's injector map; the
 * kind is fixed at construction.
 */
public final class SubcomponentProvider implements Provider {
    public final int kind;
    public final AppComponent component;

    public SubcomponentProvider(AppComponent appComponent, int i) {
        this.kind = i;
        this.component = appComponent;
    }

    // Kind 0 yields the MainActivity injector factory, any other kind the AutoDownloadService one.
    @Override
    public final Object get() {
        int i = this.kind;
        // The numbering is crossed: this kind 0 becomes InjectorFactory kind 1, and any other kind
        // becomes InjectorFactory kind 0.
        if (i == 0) {
            return new InjectorFactory(this.component.self, 1);
        }
        return new InjectorFactory(this.component.self, 0);
    }
}
