/*
 * Builds a new ScrapeDependencies on every get() by resolving six providers and casting each to
 * the type its constructor slot takes. It keeps no state besides the providers.
 */
package app.scrape;

import android.content.Context;

import javax.inject.Provider;

import app.executor.PostExecutionThread;
import api.InstagramService;
import app.webview.mapper.ScrapeMapper;
import app.webview.mapper.WebViewResultMapper;

import com.code.data.utils.DataUtils;

/**
 * The field names do not describe what each provider yields; the casts in get() are what count.
 */
public final class PlaybackViewModelFactory implements Provider<Object> {
    public final Provider contextProvider;
    public final Provider historyProvider;
    public final Provider utilsProvider;
    public final Provider sessionProvider;
    public final Provider settingsProvider;
    public final Provider dataUtilsProvider;

    /**
     * The second parameter, settingsProvider, must yield an InstagramService and historyProvider a
     * ScrapeMapper. utilsProvider must yield a PostExecutionThread, sessionProvider a
     * WebViewResultMapper and dataUtilsProvider DataUtils.
     */
    public PlaybackViewModelFactory(Provider contextProvider,
                                    Provider settingsProvider,
                                    Provider historyProvider,
                                    Provider utilsProvider,
                                    Provider sessionProvider,
                                    Provider dataUtilsProvider) {
        // Each parameter is stored under its own name, so only the order of the arguments that
        // callers pass decides what each field supplies.
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.historyProvider = historyProvider;
        this.utilsProvider = utilsProvider;
        this.sessionProvider = sessionProvider;
        this.dataUtilsProvider = dataUtilsProvider;
    }

    @Override
    public Object get() {
        // Resolution runs context, settings, history, utils, session, dataUtils. The local names
        // differ from the cast types, and a failed get() or cast aborts before construction.
        Context context = (Context) contextProvider.get();
        InstagramService session = (InstagramService) settingsProvider.get();
        ScrapeMapper preferences = (ScrapeMapper) historyProvider.get();
        PostExecutionThread analytics = (PostExecutionThread) utilsProvider.get();
        WebViewResultMapper status = (WebViewResultMapper) sessionProvider.get();
        DataUtils progress = (DataUtils) dataUtilsProvider.get();
        return new ScrapeDependencies(context, session, preferences, analytics, status, progress);
    }

}
