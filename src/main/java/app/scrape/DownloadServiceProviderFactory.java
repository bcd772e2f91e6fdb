package app.scrape;

import android.content.Context;

import app.config.AppFlavor;
import app.executor.PostExecutionThread;
import app.inject.InstanceProvider;
import app.inject.ObjectFactory;
import app.inject.ValueProvider;
import app.service.TwitchApiService;
import app.service.TwitchOauthService;
import app.webview.mapper.WebViewResultMapper;

import com.code.data.utils.DataUtils;

/**
 * Builds a TwitchWebSession from seven providers.
 */
public final class DownloadServiceProviderFactory implements ObjectFactory {
    public final ValueProvider contextProvider;
    public final ValueProvider postExecutionThreadProvider;
    public final ValueProvider dataUtilsProvider;
    public final ValueProvider webViewResultMapperProvider;
    public final ValueProvider twitchOauthServiceProvider;
    public final ValueProvider twitchApiServiceProvider;
    public final ValueProvider flavorProvider;

    public DownloadServiceProviderFactory(InstanceProvider contextProvider,
                                          ValueProvider postExecutionThreadProvider,
                                          ValueProvider dataUtilsProvider,
                                          ValueProvider webViewResultMapperProvider,
                                          ValueProvider twitchOauthServiceProvider,
                                          ValueProvider twitchApiServiceProvider,
                                          ValueProvider flavorProvider) {
        this.contextProvider = contextProvider;
        this.postExecutionThreadProvider = postExecutionThreadProvider;
        this.dataUtilsProvider = dataUtilsProvider;
        this.webViewResultMapperProvider = webViewResultMapperProvider;
        this.twitchOauthServiceProvider = twitchOauthServiceProvider;
        this.twitchApiServiceProvider = twitchApiServiceProvider;
        this.flavorProvider = flavorProvider;
    }

    @Override
    public Object get() {
        Context context = (Context) contextProvider.get();
        PostExecutionThread postExecutionThread = (PostExecutionThread) postExecutionThreadProvider.get();
        DataUtils dataUtils = (DataUtils) dataUtilsProvider.get();
        WebViewResultMapper webViewResultMapper = (WebViewResultMapper) webViewResultMapperProvider.get();
        TwitchOauthService twitchOauthService = (TwitchOauthService) twitchOauthServiceProvider.get();
        TwitchApiService twitchApiService = (TwitchApiService) twitchApiServiceProvider.get();
        AppFlavor appFlavor = (AppFlavor) flavorProvider.get();
        return new TwitchWebSession(context, postExecutionThread, dataUtils, webViewResultMapper,
                twitchOauthService, twitchApiService, appFlavor);
    }

}
