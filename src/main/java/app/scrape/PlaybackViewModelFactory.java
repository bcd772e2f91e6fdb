package app.scrape;

import android.content.Context;

import app.executor.PostExecutionThread;
import app.inject.InstanceProvider;
import app.inject.ObjectFactory;
import app.inject.ValueProvider;
import app.service.ScrapeService;
import app.webview.mapper.ScrapeMapper;
import app.webview.mapper.WebViewResultMapper;

import com.code.data.utils.DataUtils;

/**
 * Builds ScrapeDependencies from six providers.
 */
public final class PlaybackViewModelFactory implements ObjectFactory {
    public final ValueProvider contextProvider;
    public final ValueProvider historyProvider;
    public final ValueProvider utilsProvider;
    public final ValueProvider sessionProvider;
    public final ValueProvider settingsProvider;
    public final ValueProvider dataUtilsProvider;

    /**
     * The second parameter, settingsProvider, must yield a ScrapeService and historyProvider a
     * ScrapeMapper. utilsProvider must yield a PostExecutionThread, sessionProvider a
     * WebViewResultMapper and dataUtilsProvider DataUtils.
     */
    public PlaybackViewModelFactory(InstanceProvider contextProvider,
                                    ValueProvider settingsProvider,
                                    ValueProvider historyProvider,
                                    ValueProvider utilsProvider,
                                    ValueProvider sessionProvider,
                                    ValueProvider dataUtilsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.historyProvider = historyProvider;
        this.utilsProvider = utilsProvider;
        this.sessionProvider = sessionProvider;
        this.dataUtilsProvider = dataUtilsProvider;
    }

    @Override
    public Object get() {
        // Local variable names do not match their types. Arguments follow the ScrapeDependencies
        // constructor order, and each call builds a new instance.
        Context context = (Context) contextProvider.get();
        ScrapeService session = (ScrapeService) settingsProvider.get();
        ScrapeMapper preferences = (ScrapeMapper) historyProvider.get();
        PostExecutionThread analytics = (PostExecutionThread) utilsProvider.get();
        WebViewResultMapper status = (WebViewResultMapper) sessionProvider.get();
        DataUtils progress = (DataUtils) dataUtilsProvider.get();
        return new ScrapeDependencies(context, session, preferences, analytics, status, progress);
    }

}
