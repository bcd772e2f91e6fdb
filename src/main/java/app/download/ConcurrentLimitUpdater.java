/*
 * Changes how many downloads may run at once by rebuilding the queue's thread pool, all between
 * the gate's begin and end calls. Queued ids are read first, and their downloads are evicted and
 * reloaded. Under the queue lock, every queued id is cancelled, the old executor is shut down and
 * a new pool sized to the limit is installed. The limit is then copied to the gate, and downloads
 * still marked DOWNLOADING are set back to QUEUED with default priority and written to the
 * repository.
 */
package app.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.db.DownloadInfo;

import model.Status;

import queue.DownloadQueue;

import defaults.Priority;

import collections.CollectionUtils;

import lang.Unit;

import functions.Thunk;

public final class ConcurrentLimitUpdater implements Thunk {
    public final FetchManager manager;
    public final int limit;

    public ConcurrentLimitUpdater(FetchManager manager, int limit) {
        this.manager = manager;
        this.limit = limit;
    }

    @Override
    public Object invoke() {
        FetchManager fetchManager = manager;
        int limit = this.limit;
        DownloadCore core = fetchManager.core;
        DownloadGate gate = core.gate;
        gate.begin();
        List ids = core.queue.getIds();
        // When the queue reports no ids, or none of them load from the repository, neither the
        // executor nor either limit changes.
        if (!ids.isEmpty()) {
            ArrayList downloads = CollectionUtils.toArrayList(core.repository.getByIds(ids));
            if (!downloads.isEmpty()) {
                core.evict(downloads);
                // Reloaded after eviction so the status checks below see the records as eviction
                // left them.
                List downloads2 = CollectionUtils.toArrayList(core.repository.getByIds(ids));

                DownloadQueue queue = core.queue;
                synchronized (queue.lock) {
                    try {
                        Iterator iterator = queue.getIds().iterator();
                        while (iterator.hasNext()) {
                            queue.cancel(((Number)iterator.next()).intValue());
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        ExecutorService executorService = queue.executor;
                        if (executorService != null) {
                            executorService.shutdown();
                        }
                    } catch (Exception e) {
                    }
                    int newConcurrentLimit = limit;
                    int oldConcurrentLimit = queue.concurrentLimit;

                    // Example: a limit of 3 gives a fixed pool of three threads; a limit of 0 or
                    // below leaves no executor at all.
                    queue.executor = newConcurrentLimit > 0 ? Executors.newFixedThreadPool(newConcurrentLimit) : null;
                    queue.concurrentLimit = newConcurrentLimit;
                    queue.logger.log("DownloadManager concurrentLimit changed from " + oldConcurrentLimit + " to " + newConcurrentLimit);
                }

                gate.limit = limit;

                // Running downloads are re-queued so they restart under the new limit.
                List arrayList = downloads2;
                for (Object object : arrayList) {
                    DownloadInfo downloadInfo = (DownloadInfo)object;
                    if (downloadInfo.getStatus() == Status.DOWNLOADING) {
                        downloadInfo.setStatus(Status.QUEUED);
                        downloadInfo.setPriority(Priority.DEFAULT);
                    }
                }
                core.repository.update(arrayList);
            }
        }
        gate.end();
        return Unit.INSTANCE;
    }
}
