/*
 * Builds one of two objects on each get(), chosen by mode. In mode 0 it resolves nine providers
 * eagerly and passes them to a new ContentScraper. In any other mode it wraps an AppAssets in a
 * new AppAssetsProvider and fills eight ad fields with lazy wrappers. A new object is made per
 * call, and nothing is cached here.
 */
package app.scrape;

import android.content.Context;

import javax.inject.Provider;

import app.executor.PostExecutionThread;
import dagger.internal.DoubleCheck;
import app.purchase.AppAssetsProvider;
import io.reactivex.rxjava3.core.Scheduler;
import app.webview.mapper.PinterestMediaMapper;
import app.webview.mapper.WebViewResultMapper;

import com.quatera.lib.AdManager;
import com.code.app.view.main.report.ReportManager;
import com.code.data.utils.DataUtils;
import com.code.domain.logic.model.AppAssets;

public final class AppAssetsProviderFactory implements Provider<Object> {
    /**
     * Selects the branch in get(): 0 for the scraper, every other value for the ad provider.
     */
    public final int mode;
    public final Provider contextProvider;
    public final Provider configProvider;
    public final Provider gsonProvider;
    public final Provider clientProvider;
    public final Provider dataUtilsProvider;
    public final Provider sessionProvider;
    public final Provider reporterProvider;
    public final Provider utilsProvider;
    public final Provider reportProvider;

    public AppAssetsProviderFactory(Provider contextProvider,
                                    Provider gsonProvider,
                                    Provider clientProvider,
                                    Provider configProvider,
                                    Provider dataUtilsProvider,
                                    Provider sessionProvider,
                                    Provider reporterProvider,
                                    Provider utilsProvider,
                                    Provider reportProvider,
                                    int mode) {
        this.mode = mode;
        this.contextProvider = contextProvider;
        // Three providers are stored under shifted names: the second argument lands in
        // configProvider, the third in gsonProvider and the fourth in clientProvider. Callers must
        // order arguments by what get() reads from these fields, not by the parameter names.
        this.configProvider = gsonProvider;
        this.gsonProvider = clientProvider;
        this.clientProvider = configProvider;
        this.dataUtilsProvider = dataUtilsProvider;
        this.sessionProvider = sessionProvider;
        this.reporterProvider = reporterProvider;
        this.utilsProvider = utilsProvider;
        this.reportProvider = reportProvider;
    }

    @Override
    public Object get() {
        switch (mode) {
            case 0: {
                Context context = (Context) contextProvider.get();
                // In mode 0, configProvider must yield the Gson, gsonProvider the OkHttpClient and
                // clientProvider the PinterestMediaMapper. Otherwise the casts throw
                // ClassCastException.
                com.google.gson.Gson gson = (com.google.gson.Gson) configProvider.get();
                okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) gsonProvider.get();
                PinterestMediaMapper config = (PinterestMediaMapper) clientProvider.get();
                WebViewResultMapper dataUtils = (WebViewResultMapper) dataUtilsProvider.get();
                Scheduler session = (Scheduler) sessionProvider.get();
                PostExecutionThread reporter = (PostExecutionThread) reporterProvider.get();
                DataUtils utils = (DataUtils) utilsProvider.get();
                ReportManager report = (ReportManager) reportProvider.get();
                // Providers are resolved in field order before construction; if any get() or cast
                // fails, no ContentScraper is built.
                return new ContentScraper(context, gson, client, config, dataUtils, session, reporter, utils, report);
            }

            default: {
                // In this branch contextProvider must yield AppAssets rather than a Context.
                AppAssets appAssets = (AppAssets) contextProvider.get();

                AppAssetsProvider appAssetsProvider = new AppAssetsProvider(appAssets);

                AdManager instance = appAssetsProvider;
                // Each DoubleCheck.lazy defers its provider until first use and then reuses that
                // value, so the ad objects are created only when accessed. Following the field
                // shift, the second constructor argument feeds interstitial here and the Gson in
                // mode 0.
                instance.interstitial = DoubleCheck.lazy(configProvider);
                instance.rewarded = DoubleCheck.lazy(gsonProvider);
                instance.openApp = DoubleCheck.lazy(clientProvider);
                instance.banner = DoubleCheck.lazy(dataUtilsProvider);
                instance.nativeAd = DoubleCheck.lazy(sessionProvider);
                instance.nativeAdExit = DoubleCheck.lazy(reporterProvider);
                instance.nativeAdBanner = DoubleCheck.lazy(utilsProvider);
                instance.adSettings = DoubleCheck.lazy(reportProvider);

                return instance;
            }
        }
    }

}
