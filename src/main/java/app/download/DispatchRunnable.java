/*
 * Runs one of four unrelated jobs chosen by type, unpacking its four Object fields with casts that
 * must match that type. Type 0 reports a download error to a FetchCallback. Type 1 walks a list of
 * work-manager schedulers and then passes the config, database and list to a static helper. Type 2
 * forwards a job id with header and metadata to an EventSink, and any other type schedules a
 * transport event on a named backend.
 */
package app.download;

import androidx.work.impl.WorkDatabase;

import app.holder.Holder;

import events.EventSink;

import events.EventHeader;

import events.EventMetadata;

import jobs.Job;

import scheduling.EventScheduler;

import transport.Event;

import transport.EventBackendHolder;

import app.compat.Callback;

import backends.EventBackend;

import backendimpl.DecoratingBackend;

import sync.SyncQueue;

import tasks.Executor;

import tasks.Task;

import java.util.List;

import java.util.logging.Logger;

import app.download.db.DownloadInfo;

import model.Error;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void run() {
        Logger logger;
        switch (type) {
            case 0:
                FetchCallback fetchCallback = (FetchCallback) first;
                DownloadInfo downloadInfo = (DownloadInfo) second;
                Error error = (Error) third;
                fetchCallback.onError(downloadInfo, error, (Throwable) fourth);
                return;
            case 1:
                List jobs = (List) first;
                Holder schedulerRef = (Holder) second;
                androidx.work.a_2 config = (androidx.work.a_2) third;
                WorkDatabase workDatabase = (WorkDatabase) fourth;
                // Each element gets the value held in the Holder, read again on every pass.
                for (androidx.work.impl.e_2 scheduler : (List<androidx.work.impl.e_2>) jobs) {
                    scheduler.c(schedulerRef.value);
                }
                androidx.work.impl.g_2.b(config, workDatabase, jobs);
                return;
            case 2:
                Job job = (Job) first;
                EventSink sink = (EventSink) second;
                EventHeader header = (EventHeader) third;
                EventMetadata metadata = (EventMetadata) fourth;
                int jobId = job.id;
                sink.dispatch(jobId, header, metadata);
                return;
            default:
                EventScheduler eventScheduler = (EventScheduler) first;
                Event pendingEvent = (Event) second;
                String backendName = pendingEvent.name;
                Callback callback = (Callback) third;
                EventBackendHolder holder = (EventBackendHolder) fourth;
                logger = EventScheduler.LOGGER;
                try {
                    // The backend is found by the event's name; an unknown name ends here with an
                    // IllegalArgumentException handed to the callback, not thrown.
                    EventBackend backend = eventScheduler.backends.get(backendName);
                    if (backend == null) {
                        String errorMessage = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(errorMessage);
                        callback.onResult(new IllegalArgumentException(errorMessage));
                        return;
                    }
                    // A backend that is not a DecoratingBackend throws ClassCastException here,
                    // which the catch below reports to the callback.
                    holder = ((DecoratingBackend) backend).decorate(holder);
                    SyncQueue syncQueue = eventScheduler.queue;
                    ((Executor) syncQueue).execute(new Task(eventScheduler, pendingEvent, holder));
                    // The callback gets null once the task is queued, before it has run; any
                    // exception on the way is passed to it instead.
                    callback.onResult(null);
                } catch (Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                    callback.onResult(ex);
                }
        }
    }
}
