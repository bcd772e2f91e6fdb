/*
 * Sets an AutoDownloadService's preferences and socialInteractor fields, each wrapped by
 * Memoize.lazy around one of the app component's providers: reportProvider for the preferences,
 * downloadInjectorProvider for the interactor.
 */
package autodownload;

import android.content.ComponentCallbacks;

import app.injection.AppComponent;
import com.code.app.view.download.AutoDownloadService;
import inject.Memoize;
import injector.MembersInjector;

/** The AutoDownloadService injector: the default preferences and the service registry, lazily. */
public final class Listener implements MembersInjector {
    private final AppComponent component;

    public Listener(AppComponent component) {
        this.component = component;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void injectMembers(ComponentCallbacks componentCallbacks) {
        // Any other ComponentCallbacks fails this cast with ClassCastException before either field
        // is set.
        AutoDownloadService service = (AutoDownloadService) componentCallbacks;
        service.preferences = Memoize.lazy(component.reportProvider);
        service.socialInteractor = Memoize.lazy(component.downloadInjectorProvider);
    }
}
