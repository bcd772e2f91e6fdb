package app.scrape;

import android.content.Context;
import android.content.SharedPreferences;

import app.downloads.UtilsProvider;
import app.executor.PostExecutionThread;
import app.inject.InstanceProvider;
import app.inject.LazyProviders;
import app.inject.ObjectFactory;
import app.inject.ValueProvider;
import app.interactor.ServiceInteractor;
import app.media.MediaInteractor;
import app.repository.WebViewContentSource;
import app.support.Session;
import app.webview.mapper.WebViewResultMapper;

import com.code.app.downloader.manager.DownloadManager;
import com.code.app.view.download.DownloadListViewModel;
import com.code.data.utils.DataUtils;

/**
 * Field names describe only one mode. What each provider must yield depends on mode, and a wrong
 * type fails at the cast in get().
 */
public final class DownloadListViewModelFactory implements ObjectFactory {
    public final int mode;
    public final ValueProvider contextProvider;
    public final ValueProvider preferencesProvider;
    public final ValueProvider utilsProvider;
    public final ValueProvider interactorProvider;

    public DownloadListViewModelFactory(InstanceProvider contextProvider, ValueProvider preferencesProvider, ValueProvider utilsProvider, ValueProvider downloadManagerProvider, int mode) {
        this.mode = mode;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.utilsProvider = utilsProvider;
        this.interactorProvider = downloadManagerProvider;
    }

    /**
     * This constructor always selects mode 2. The first argument must yield SharedPreferences, and
     * the fourth must yield a DownloadManager.
     */
    public DownloadListViewModelFactory(ValueProvider preferencesProvider, InstanceProvider downloadManagerProvider, MediaInteractor interactorProvider, UtilsProvider utilsProvider) {
        this.mode = 2;
        this.contextProvider = preferencesProvider;
        this.preferencesProvider = downloadManagerProvider;
        this.interactorProvider = interactorProvider;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public Object get() {
        switch (mode){
            // In mode 0, preferencesProvider yields a PostExecutionThread and interactorProvider
            // yields a WebViewResultMapper.
            case 0:
                Context context = (Context) contextProvider.get();
                PostExecutionThread postExecutionThread = (PostExecutionThread) preferencesProvider.get();
                DataUtils dataUtils = (DataUtils) utilsProvider.get();
                WebViewResultMapper webViewResultMapper = (WebViewResultMapper) interactorProvider.get();
                return new ServiceFactory(context, postExecutionThread, dataUtils, webViewResultMapper);
            case 1:
                // In mode 1, preferencesProvider yields a Session, utilsProvider a
                // PostExecutionThread and interactorProvider a WebViewContentSource.
                Context context2 = (Context) contextProvider.get();
                Session session = (Session) preferencesProvider.get();
                PostExecutionThread postExecutionThread2 = (PostExecutionThread) utilsProvider.get();
                WebViewContentSource webViewContentSource = (WebViewContentSource) interactorProvider.get();
                return new ServiceInteractor(context2, session, postExecutionThread2, webViewContentSource);
            default:
                // Any mode other than 0 or 1 lands here, and it needs interactorProvider to be a
                // MediaInteractor. Preferences and downloader are resolved now, while context and
                // mediaInteractor are wrapped with LazyProviders.lazy.
                DownloadListViewModel downloadListViewModel = new DownloadListViewModel();
                DownloadListViewModel instance = downloadListViewModel;
                instance.preferences = (SharedPreferences) contextProvider.get();
                instance.context = LazyProviders.lazy(preferencesProvider);
                instance.mediaInteractor = LazyProviders.lazy((MediaInteractor) interactorProvider);
                instance.downloader = (DownloadManager) utilsProvider.get();
                return instance;
        }
    }

}
