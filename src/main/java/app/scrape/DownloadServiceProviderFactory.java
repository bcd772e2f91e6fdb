/*
 * Creates a new TwitchWebSession on every get() from seven providers, each resolved fresh per call
 * and cast to the type the session constructor takes. There is no mode switch, and each field maps
 * to one constructor parameter.
 */
package app.scrape;

import android.content.Context;

import javax.inject.Provider;

import app.config.AppFlavor;
import app.executor.PostExecutionThread;
import api.TwitchApiService;
import api.TwitchOauthService;
import app.webview.mapper.WebViewResultMapper;

import com.code.data.utils.DataUtils;

public final class DownloadServiceProviderFactory implements Provider<Object> {
    public final Provider contextProvider;
    public final Provider postExecutionThreadProvider;
    public final Provider dataUtilsProvider;
    public final Provider webViewResultMapperProvider;
    public final Provider twitchOauthServiceProvider;
    public final Provider twitchApiServiceProvider;
    public final Provider flavorProvider;

    /**
     * Arguments are stored unchanged under the matching field names, so their order must match the
     * casts in get(): Context, PostExecutionThread, DataUtils, WebViewResultMapper,
     * TwitchOauthService, TwitchApiService, AppFlavor.
     */
    public DownloadServiceProviderFactory(Provider contextProvider,
                                          Provider postExecutionThreadProvider,
                                          Provider dataUtilsProvider,
                                          Provider webViewResultMapperProvider,
                                          Provider twitchOauthServiceProvider,
                                          Provider twitchApiServiceProvider,
                                          Provider flavorProvider) {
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
        // Providers are resolved in declaration order. A provider that throws, or returns the
        // wrong type, stops the build with that exception or a ClassCastException, and the
        // providers after it are not called.
        Context context = (Context) contextProvider.get();
        PostExecutionThread postExecutionThread = (PostExecutionThread) postExecutionThreadProvider.get();
        DataUtils dataUtils = (DataUtils) dataUtilsProvider.get();
        WebViewResultMapper webViewResultMapper = (WebViewResultMapper) webViewResultMapperProvider.get();
        TwitchOauthService twitchOauthService = (TwitchOauthService) twitchOauthServiceProvider.get();
        TwitchApiService twitchApiService = (TwitchApiService) twitchApiServiceProvider.get();
        AppFlavor appFlavor = (AppFlavor) flavorProvider.get();
        // Each call yields a separate session; this factory keeps no reference to it.
        return new TwitchWebSession(context, postExecutionThread, dataUtils, webViewResultMapper,
                twitchOauthService, twitchApiService, appFlavor);
    }

}
