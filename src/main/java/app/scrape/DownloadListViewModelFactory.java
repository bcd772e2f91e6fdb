/*
 * Produces one of three objects per get(), selected by mode: a ServiceFactory in mode 0, a
 * ServiceInteractor in mode 1, and a DownloadListViewModel for any other mode. The same four
 * providers serve every branch, so which type each must yield depends on the mode.
 */
package app.scrape;

import android.content.Context;

import javax.inject.Provider;
import android.content.SharedPreferences;

import app.executor.PostExecutionThread;
import dagger.internal.DoubleCheck;
import app.interactor.ServiceInteractor;
import app.repository.WebViewContentSource;
import io.reactivex.rxjava3.core.Scheduler;
import app.webview.mapper.WebViewResultMapper;

import com.code.app.downloader.DownloadClient;
import com.code.app.view.download.DownloadListViewModel;
import com.code.data.utils.DataUtils;

public final class DownloadListViewModelFactory implements Provider<Object> {
    public final int mode;
    public final Provider contextProvider;
    public final Provider preferencesProvider;
    public final Provider utilsProvider;
    public final Provider interactorProvider;

    public DownloadListViewModelFactory(Provider contextProvider, Provider preferencesProvider, Provider utilsProvider, Provider downloadManagerProvider, int mode) {
        this.mode = mode;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.utilsProvider = utilsProvider;
        this.interactorProvider = downloadManagerProvider;
    }

    /**
     * Fixes mode to 2, the view-model branch, and stores arguments by position: the first as the
     * SharedPreferences source, the second as the lazy context, the third as the media interactor
     * and the fourth as the DownloadClient source.
     */
    public DownloadListViewModelFactory(Provider preferencesProvider, Provider downloadManagerProvider, Provider interactorProvider, Provider utilsProvider) {
        this.mode = 2;
        this.contextProvider = preferencesProvider;
        this.preferencesProvider = downloadManagerProvider;
        this.interactorProvider = interactorProvider;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public Object get() {
        switch (mode){
            case 0:
                // Mode 0 expects a Context, PostExecutionThread, DataUtils and WebViewResultMapper
                // from the four fields in that order; a mismatch throws ClassCastException.
                Context context = (Context) contextProvider.get();
                PostExecutionThread postExecutionThread = (PostExecutionThread) preferencesProvider.get();
                DataUtils dataUtils = (DataUtils) utilsProvider.get();
                WebViewResultMapper webViewResultMapper = (WebViewResultMapper) interactorProvider.get();
                return new ServiceFactory(context, postExecutionThread, dataUtils, webViewResultMapper);
            case 1:
                Context context2 = (Context) contextProvider.get();
                // Mode 1 reads preferencesProvider as a Scheduler and utilsProvider as a
                // PostExecutionThread.
                Scheduler session = (Scheduler) preferencesProvider.get();
                PostExecutionThread postExecutionThread2 = (PostExecutionThread) utilsProvider.get();
                WebViewContentSource webViewContentSource = (WebViewContentSource) interactorProvider.get();
                return new ServiceInteractor(context2, session, postExecutionThread2, webViewContentSource);
            default:
                DownloadListViewModel downloadListViewModel = new DownloadListViewModel();
                DownloadListViewModel instance = downloadListViewModel;
                // Preferences and downloader are resolved now, while context and mediaInteractor
                // are wrapped by DoubleCheck.lazy, resolved on first use and then reused.
                instance.preferences = (SharedPreferences) contextProvider.get();
                instance.context = DoubleCheck.lazy(preferencesProvider);
                instance.mediaInteractor = DoubleCheck.lazy(interactorProvider);
                instance.downloader = (DownloadClient) utilsProvider.get();
                return instance;
        }
    }

}
