/*
 * Runs one of two retry jobs, picked by the constructor that built it. The first retries a
 * download with its groups and retry count on a FetchCallback. The second handles a persisted
 * transport event: it queues a registry task, then schedules the event at once if the device is
 * online or queues an offline task if not. It runs the given Runnable on every exit path.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.Objects;

import app.download.db.DownloadInfo;

import com.code.app.view.download.DownloadMenuClickListener;

import upload.Scheduler;

import upload.RetryPolicy;

import transport.Event;

import sync.SchedulingException;

import sync.SyncQueue;

import tasks.Executor;

import tasks.Registry;

import callables.ScrapeCallable;

public final class NetworkRetryTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object download;
    /**
     * Holds the groups list for the download retry, but the completion Runnable for the event
     * retry.
     */
    public final Object groups;
    public final int retryCount;

    public NetworkRetryTask(FetchCallback target, DownloadInfo download, List groups, int retryCount) {
        this.type = 0;
        this.target = target;
        this.download = download;
        this.groups = groups;
        this.retryCount = retryCount;
    }

    public NetworkRetryTask(Scheduler scheduler, Event event, int retryCount, Runnable runnable) {
        this.type = 1;
        this.target = scheduler;
        this.download = event;
        this.retryCount = retryCount;
        this.groups = runnable;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                FetchCallback service = (FetchCallback) target;
                DownloadInfo download = (DownloadInfo) this.download;
                List groups = (List) this.groups;
                int retryCount = this.retryCount;
                service.retry(download, groups, retryCount);
                return;
            default:
                Scheduler scheduler = (Scheduler) target;
                Event persistedEvent = (Event) this.download;
                int attemptCount = this.retryCount;
                Runnable task = (Runnable) this.groups;
                SyncQueue queue = scheduler.queue;
                try {
                    try {
                        Registry priority = scheduler.registry;
                        Objects.requireNonNull(priority);
                        Executor executor = (Executor) queue;
                        // The registry is null-checked first; a null one throws
                        // NullPointerException, which skips the catch but still reaches the
                        // finally.
                        executor.execute(new ScrapeCallable(priority, 8));
                        Context context = scheduler.context;

                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        // No active network, or one that is not connected, counts as offline.
                        boolean hasInternet = networkInfo != null && networkInfo.isConnected();

                        if (hasInternet) {
                            scheduler.scheduleEvent(persistedEvent, attemptCount);
                            return;
                        }
                        Runnable offlineTask = new DownloadMenuClickListener(scheduler, persistedEvent, attemptCount);
                        executor.execute(offlineTask);
                    } catch (SchedulingException ex) {
                        RetryPolicy policy = scheduler.policy;
                        // A SchedulingException hands the event to the retry policy with the
                        // attempt count raised by one, so attempt 2 becomes 3; other exceptions
                        // propagate.
                        policy.retry(persistedEvent, attemptCount + 1, false);
                    }
                } finally {
                    // Runs whether scheduling succeeded, went offline or failed, so the caller's
                    // completion step runs on every exit path.
                    task.run();
                }
                return;
        }
    }
}
