package app.scrape;

import android.content.Context;

import app.executor.PostExecutionThread;
import app.inject.LazyProviders;
import app.inject.ObjectFactory;
import app.inject.ValueProvider;
import app.purchase.AppAssetsProvider;
import app.support.Session;
import app.webview.mapper.PinterestMediaMapper;
import app.webview.mapper.WebViewResultMapper;

import com.quatera.lib.AdManager;
import com.code.app.view.main.report.ReportManager;
import com.code.data.utils.DataUtils;
import com.code.domain.logic.model.AppAssets;

/**
 * One factory with two products. Mode 0 builds a ContentScraper. Any other mode builds an
 * AppAssetsProvider and fills its ad slots from the same nine providers.
 */
public final class AppAssetsProviderFactory implements ObjectFactory {
    public final int mode;
    public final ValueProvider contextProvider;
    public final ValueProvider configProvider;
    public final ValueProvider gsonProvider;
    public final ValueProvider clientProvider;
    public final ValueProvider dataUtilsProvider;
    public final ValueProvider sessionProvider;
    public final ValueProvider reporterProvider;
    public final ValueProvider utilsProvider;
    public final ValueProvider reportProvider;

    /**
     * Parameters are not stored under matching names. The second argument goes into
     * configProvider, the third into gsonProvider and the fourth into clientProvider. get() reads
     * fields by field name, so callers must order arguments by this mapping.
     */
    public AppAssetsProviderFactory(ValueProvider contextProvider,
                                    ValueProvider gsonProvider,
                                    ValueProvider clientProvider,
                                    ValueProvider configProvider,
                                    ValueProvider dataUtilsProvider,
                                    ValueProvider sessionProvider,
                                    ValueProvider reporterProvider,
                                    ValueProvider utilsProvider,
                                    ValueProvider reportProvider,
                                    int mode) {
        this.mode = mode;
        this.contextProvider = contextProvider;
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
                // In mode 0, configProvider must yield the gson j, gsonProvider the okhttp G_2
                // client and clientProvider the PinterestMediaMapper. Otherwise the casts throw
                // ClassCastException.
                com.google.gson.j gson = (com.google.gson.j) configProvider.get();
                okhttp3.G_2 client = (okhttp3.G_2) gsonProvider.get();
                PinterestMediaMapper config = (PinterestMediaMapper) clientProvider.get();
                WebViewResultMapper dataUtils = (WebViewResultMapper) dataUtilsProvider.get();
                Session session = (Session) sessionProvider.get();
                PostExecutionThread reporter = (PostExecutionThread) reporterProvider.get();
                DataUtils utils = (DataUtils) utilsProvider.get();
                ReportManager report = (ReportManager) reportProvider.get();
                return new ContentScraper(context, gson, client, config, dataUtils, session, reporter, utils, report);
            }

            default: {
                // Outside mode 0, contextProvider must yield AppAssets.
                AppAssets appAssets = (AppAssets) contextProvider.get();

                AppAssetsProvider appAssetsProvider = new AppAssetsProvider(appAssets);

                AdManager instance = appAssetsProvider;
                // The ad slots get LazyProviders.lazy wrappers and are not resolved here, so none
                // of these eight providers is called during get().
                instance.interstitial = LazyProviders.lazy(configProvider);
                instance.rewarded = LazyProviders.lazy(gsonProvider);
                instance.openApp = LazyProviders.lazy(clientProvider);
                instance.banner = LazyProviders.lazy(dataUtilsProvider);
                instance.nativeAd = LazyProviders.lazy(sessionProvider);
                instance.nativeAdExit = LazyProviders.lazy(reporterProvider);
                instance.nativeAdBanner = LazyProviders.lazy(utilsProvider);
                instance.adSettings = LazyProviders.lazy(reportProvider);

                return instance;
            }
        }
    }

}
