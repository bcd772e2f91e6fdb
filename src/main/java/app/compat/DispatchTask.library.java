/*
 * Runs one small action chosen by the integer kind, casting target and payload to the types that
 * action needs, so a single Runnable type can be queued on any executor or handler. The actions
 * include network-type notification, player event forwarding, surface-texture swaps, audio-track
 * release, one-shot provider resolution, priority-wrapped tasks, future completion, download start
 * and slice download, font delivery, session acquisition, and batch and error callbacks. Kinds
 * without a case of their own fall to the default branch, which treats target as an
 * ObserverRegistry. If target or payload does not have the type that kind expects, the cast in
 * run() throws ClassCastException.
 */
package app.compat;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.StrictMode;
import android.view.Surface;

import app.analytics.AnalyticsDispatcher;
import app.analytics.EventStamp;
import app.analytics.VideoSizeChangedEvent;
import app.audio.AudioReleaseState;
import app.binding.TextBindingAdapter;
import app.callbacks.ListCallback;
import app.callbacks.PairedCallback;
import app.callbacks.SimpleEventTask;
import app.collections.CollectionHelper;
import app.components.DeferredProvider;
import app.components.LazyValueSet;
import app.concurrent.PrioritizedTask;
import app.concurrent.SettableTaskFuture;
import app.concurrent.ValueCallback;
import app.decoder.DecoderStats;
import app.download.BatchActionTask;
import app.download.FetchClient;
import app.download.FetchListener;
import app.download.core.BatchListener;
import app.download.core.ErrorHandler;
import app.download.core.OutputTarget;
import app.download.core.SliceBlock;
import app.download.core.SliceRange;
import app.download.core.SliceResponse;
import app.download.db.DownloadInfo;
import app.download.delegate.DownloadDelegate;
import app.download.engine.DownloadCoordinator;
import app.download.engine.DownloadRunner;
import app.download.engine.SliceDownloader;
import app.download.model.DownloadError;
import app.download.model.DownloadStatus;
import app.download.model.EnqueueMode;
import app.download.observers.ObserverRegistry;
import app.drm.SessionManager;
import app.drm.SessionReference;
import app.errors.DownloadException;
import app.files.DownloadItemFactory;
import app.fonts.FontRequestCallback;
import app.futures.FutureHolder;
import app.holder.CallbackHolder;
import app.holder.EventHolder;
import app.holder.PayloadHolder;
import app.inject.ProviderHandler;
import app.inject.ValueProvider;
import app.media.NetworkTypeListener;
import app.pairs.ResultPair;
import app.request.TaskScheduler;
import app.source.PeriodId;
import app.spherical.SurfaceTextureOwner;
import app.video.EventInvoker;
import app.dispatch.State;

import com.code.app.downloader.manager.DownloadErrorCallback;
import com.code.app.downloader.manager.DownloadManager;
import com.code.app.downloader.manager.DownloadManagerHandler;
import com.code.app.downloader.manager.DownloadStatusCallback;
import com.code.app.downloader.manager.FetchCallback;
import com.code.app.downloader.manager.QueuedToastCallback;
import com.code.app.downloader.manager.RenameFailureCallback;
import com.code.app.downloader.manager.ResultCallback;
import com.code.app.downloader.manager.ViewActionCallback;
import com.code.app.downloader.model.DownloadUpdate;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runnable that performs one of several small actions, selected by {@code kind},
 * on {@code target} with {@code payload}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): 0–13, 19 and 20 have their own cases, and any other value,
     * including the 29 set by the four-argument constructor, takes the default branch.
     */
    public final int kind;
    /**
     * The object the action works on; its type depends on kind, for example an AudioTrack for kind
     * 5 or a DownloadInfo for kind 10.
     */
    public final Object target;
    /**
     * The second input of the action; for kind 10 it is the DownloadCoordinator, and for kind 11
     * the SliceRange to fetch.
     */
    public final Object payload;

    /**
     * Stores the three values without checking them, so a type mismatch only shows up when run()
     * casts them.
     */
    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds a task for the default branch of run(): kind is fixed at 29, which has no case of its
     * own, and the registry becomes the target.
     */
    public DispatchTask(ObserverRegistry queue, List<?> batch, BatchListener listener, DownloadInfo downloadInfo) {
        this.kind = 29;
        this.target = queue;
        this.payload = batch;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Reads the monitor's current network type when the task runs and passes it to the
                // listener.
                final NetworkTypeMonitor monitor = (NetworkTypeMonitor) target;
                ((NetworkTypeListener) payload).onNetworkTypeChanged(monitor.getNetworkType());
                return;
            }
            case 1: {
                EventHolder handler = (EventHolder) target;
                // Records the State on the owner, then sends it wrapped in a VideoSizeChangedEvent
                // under event id 25.
                State state = (State) payload;
                final com.google.android.exoplayer2.x_2 player = (com.google.android.exoplayer2.x_2) handler.owner;
                int i = Util.sdkVersion;
                com.google.android.exoplayer2.A_2 impl = player.c;
                impl.G0 = state;
                impl.N.sendEvent(25, new VideoSizeChangedEvent(state));
                return;
            }
            case 2: {
                EventHolder handler = (EventHolder) target;
                DecoderStats state = (DecoderStats) payload;
                synchronized (state) {
                }
                final com.google.android.exoplayer2.x_2 player = (com.google.android.exoplayer2.x_2) handler.owner;
                int i = Util.sdkVersion;
                AnalyticsDispatcher analytics = player.c.S;
                // The event time comes from the tracker's current period at run time, so the event
                // is tied to whatever period is current when the task executes, not when it was
                // queued.
                EventStamp builder = analytics.createEventTime((PeriodId) analytics.periodTracker.currentPeriodId);
                analytics.sendEvent(builder, 1020, new EventInvoker(builder, state, 3));
                return;
            }
            case 3: {
                SurfaceTextureOwner surfaceOwner = (SurfaceTextureOwner) target;
                SurfaceTexture newTexture = (SurfaceTexture) payload;

                // Keeps the previous texture and surface so they can be released after the
                // listeners have been given the new surface.
                SurfaceTexture oldTexture = surfaceOwner.surfaceTexture;
                Surface oldSurface = surfaceOwner.surface;

                Surface newSurface = new Surface(newTexture);
                surfaceOwner.surfaceTexture = newTexture;
                surfaceOwner.surface = newSurface;

                // Iterating a CopyOnWriteArrayList uses a snapshot, so listeners added or removed
                // during the loop cannot cause a ConcurrentModificationException.
                Iterator<com.google.android.exoplayer2.x_2> it =
                        ((CopyOnWriteArrayList<com.google.android.exoplayer2.x_2>) surfaceOwner.listeners).iterator();
                while (it.hasNext()) {
                    it.next().c.M0(newSurface);
                }

                // Either old object may be null on the first swap. Release comes last, after every
                // listener has been handed the new surface.
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }
            case 4: {
                CallbackHolder holder = (CallbackHolder) target;
                synchronized ((DecoderStats) payload) {
                }
                final com.google.android.exoplayer2.x_2 player = (com.google.android.exoplayer2.x_2) holder.owner;
                int i = Util.sdkVersion;
                AnalyticsDispatcher analytics = player.c.S;
                // Follows the same pattern as case 2, but sends event 1013 with a SimpleEventTask
                // and does not pass the stats on.
                analytics.sendEvent(analytics.createEventTime((PeriodId) analytics.periodTracker.currentPeriodId), 1013, new SimpleEventTask(24));
                return;
            }
            case 5: {
                releaseAudioTrack();
                return;
            }
            case 6: {
                DeferredProvider source = (DeferredProvider) target;
                ValueProvider value = (ValueProvider) payload;
                DeferredProvider sourceInstance = source;
                // A value may be provided only once: any delegate other than the EMPTY sentinel
                // means provide() already ran, so a second call throws IllegalStateException.
                if (sourceInstance.delegate != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                ProviderHandler observer;
                // The handler is taken and cleared, and the delegate set, in one locked step; the
                // handler is then called outside the lock.
                synchronized (sourceInstance) {
                    observer = sourceInstance.handler;
                    sourceInstance.handler = null;
                    sourceInstance.delegate = value;
                }
                observer.handle(value);
                return;
            }
            case 7: {
                deliverResult();
                return;
            }
            case 8: {
                PrioritizedTask runnable = (PrioritizedTask) target;
                Runnable task = (Runnable) payload;
                // Applies the wrapper's thread priority, and its StrictMode policy if one is set,
                // before running the wrapped task. Neither is restored afterwards, so both stay in
                // effect on this thread.
                android.os.Process.setThreadPriority(runnable.priority);
                StrictMode.ThreadPolicy policy = runnable.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                task.run();
                return;
            }
            case 9: {
                // Runs the callable on the current thread. Its return value goes to j, and any
                // Exception goes to k instead of escaping run(); Errors are not caught.
                Callable<?> callable = (Callable<?>) target;
                androidx.concurrent.futures.h_2 result = (SettableTaskFuture) ((FutureHolder) payload).future;
                try {
                    result.j(callable.call());
                    return;
                } catch (Exception ex) {
                    result.k(ex);
                    return;
                }
            }
            case 10: {
                startDownload();
                return;
            }
            case 11: {
                downloadSlice();
                return;
            }
            case 12: {
                ((FontRequestCallback) target).onFontRetrieved((Typeface) payload);
                return;
            }
            case 13: {
                SessionReference eventDispatcher = (SessionReference) target;
                com.google.android.exoplayer2.J_2 format = (com.google.android.exoplayer2.J_2) payload;
                SessionManager audioRendererEventListener = eventDispatcher.manager;
                // A session is acquired only while the manager's prepare count is nonzero and this
                // reference has not been released; otherwise the task does nothing.
                if (audioRendererEventListener.prepareCount != 0 && !eventDispatcher.released) {
                    Looper looper = audioRendererEventListener.playbackLooper;
                    // getClass() throws NullPointerException here if the manager has no playback
                    // looper, before acquireSession is reached.
                    looper.getClass();
                    eventDispatcher.session = audioRendererEventListener.acquireSession(looper, eventDispatcher.eventSink, format, false);
                    // The reference joins the manager's references only after a session was
                    // acquired for it.
                    audioRendererEventListener.references.add(eventDispatcher);
                    return;
                }
                return;
            }
            case 19: {
                ListCallback result = (ListCallback) target;
                ArrayList<ResultPair> source = (ArrayList<ResultPair>) payload;
                // Converts each pair's DownloadInfo into a request, keeps the second element, and
                // passes the new list to the callback; two pairs in give two pairs out, in the
                // same order.
                ArrayList mapped = new ArrayList(CollectionHelper.sizeHint(source));
                for (ResultPair pair : source) {
                    mapped.add(new ResultPair(((DownloadInfo) pair.getFirst()).toRequest(), pair.getSecond()));
                }
                result.call(mapped);
                return;
            }
            case 20: {
                ((ErrorHandler) target).call((DownloadError) payload);
                return;
            }
            default: {
                ObserverRegistry queue = (ObserverRegistry) target;
                // Examines the registry's observers while holding their lock; with no observers
                // registered, the branch returns without effect.
                synchronized (queue.observers) {
                    Iterator<?> iterator = queue.observers.iterator();
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Kind 7. The null check and the add both happen under the set's own lock, and value.get() is
     * called inside it, so a slow provider holds that lock until it returns.
     */
    private final void deliverResult() {
        LazyValueSet source = (LazyValueSet) target;
        ValueProvider value = (ValueProvider) payload;
        synchronized (source) {
            // Until values exist, keep the provider to resolve later.
            if (source.values == null) {
                source.pendingProviders.add(value);
            } else {
                source.values.add(value.get());
            }
        }
    }

    /**
     * Kind 10 runs one download on the calling thread from start to finish. A runner is built,
     * installed only if the coordinator still lists the id, and run outside the lock. Afterwards
     * the id's mappings are removed and a back-off reset is broadcast, whatever the outcome.
     */
    private final void startDownload() {
        DownloadRunner downloader;
        DownloadInfo downloadInfo = (DownloadInfo) target;
        DownloadCoordinator coordinator = (DownloadCoordinator) payload;
        try {
            // Names the thread namespace-id for logs; for example, namespace dl and id 7 give
            // dl-7. A failure to rename is ignored.
            Thread.currentThread().setName(downloadInfo.getNamespace() + "-" + downloadInfo.getId());
        } catch (Exception unused) {
        }
        try {
            try {
                // Local URIs use the coordinator's local client, and every other URL uses the
                // remote one.
                if (!DownloadItemFactory.isLocalUri(downloadInfo.getUrl())) {
                    downloader = coordinator.createFileDownloader(downloadInfo, coordinator.remoteClient);
                } else {
                    downloader = coordinator.createFileDownloader(downloadInfo, coordinator.localClient);
                }
                boolean started = false;
                Object obj = coordinator.lock;
                synchronized (obj) {
                    // The containsKey check and the put happen together under coordinator.lock. If
                    // the id has already left activeDownloads, the runner is never installed or
                    // started.
                    if (coordinator.activeDownloads.containsKey(downloadInfo.getId())) {
                        downloader.setDelegate(new DownloadDelegate(coordinator.progressHandler, (FetchListener) coordinator.listenerProvider.listener));
                        coordinator.activeDownloads.put(downloadInfo.getId(), downloader);
                        PayloadHolder payloadHolder = coordinator.downloaderRegistry;
                        int downloadId = downloadInfo.getId();
                        // The registry's own lock is taken while coordinator.lock is held, so the
                        // two locks are nested in that order here.
                        synchronized (payloadHolder.lock) {
                            ((LinkedHashMap) payloadHolder.entries).put(Integer.valueOf(downloadId), downloader);
                        }
                        coordinator.logger.debug("DownloadManager starting download " + downloadInfo);
                        started = true;
                    }
                }
                if (started) {
                    // run() is called outside coordinator.lock, so other downloads can be
                    // registered while this transfer is in progress.
                    downloader.run();
                }
                coordinator.removeDownloadMappings(downloadInfo);
                coordinator.groupTracker.reset();
            } catch (Exception ex2) {
                coordinator.logger.error("DownloadManager failed to start download " + downloadInfo, ex2);
            }
        } finally {
            coordinator.removeDownloadMappings(downloadInfo);
            Intent intent = new Intent("com.tonyodev.fetch2.action.QUEUE_BACKOFF_RESET");
            // setPackage limits the broadcast to this app's own package, so only its receivers get
            // the intent.
            intent.setPackage(coordinator.context.getPackageName());
            intent.putExtra("com.tonyodev.fetch2.extra.NAMESPACE", "LibGlobalFetchLib");
            coordinator.context.sendBroadcast(intent);
        }
    }

    /**
     * Kind 5 flushes and releases the track. The finally block signals the waiting object in
     * payload even if flush or release throws.
     */
    private final void releaseAudioTrack() {
        AudioTrack audioTrack = (AudioTrack) target;
        ParcelableCreator conditionVariable = (ParcelableCreator) payload;
        try {
            audioTrack.flush();
            audioTrack.release();
        } finally {
            conditionVariable.signal();
            // Shut the shared release executor down once no release is pending.
            synchronized (AudioReleaseState.releaseLock) {
                // The counter is decremented under the shared lock. With two releases pending, the
                // first brings it to 1 and leaves the executor running; the second brings it to 0,
                // shuts the executor down and sets the field to null.
                if (--AudioReleaseState.pendingReleaseCount == 0) {
                    AudioReleaseState.releaseExecutor.shutdown();
                    AudioReleaseState.releaseExecutor = null;
                }
            }
        }
    }

    /**
     * Kind 11 downloads one byte range into the downloader's output, resuming from the slice's
     * saved progress. Progress is stored as a single long in a per-slice file that is rewritten
     * after every chunk, and it is reported to the delegate on a timer. Errors are stored in
     * lastError rather than thrown, and onSliceFinished() runs in the finally block.
     */
    private final void downloadSlice() {
        SliceDownloader downloader = (SliceDownloader) target;
        SliceRange fileSlice = (SliceRange) payload;
        RandomAccessFile randomAccessFile = null;
        try {
            // Names the thread for logs; for example, namespace dl, id 7 and slice 2 give
            // dl-7-Slice-2.
            Thread.currentThread().setName(downloader.getDownload().getNamespace() + "-" + downloader.getDownload().getId() + "-Slice-" + fileSlice.position);
        } catch (Exception unused) {
        }
        // A snapshot of the range, used only to carry progress in reports to the delegate.
        SliceBlock slice = new SliceBlock();
        slice.setDownloadId(fileSlice.downloadId);
        slice.setBlockPosition(fileSlice.position);
        slice.setDownloadedBytes(fileSlice.downloaded);
        slice.setStartByte(fileSlice.startBytes);
        slice.setEndByte(fileSlice.endBytes);
        // The request starts at startBytes + downloaded, so a resumed slice skips bytes already
        // written; start 1000 with 300 downloaded asks from byte 1300.
        TaskScheduler request = TextBindingAdapter.buildRequest(downloader.getDownload(), fileSlice.startBytes + fileSlice.downloaded, null, fileSlice.position + 1, 12);
        SliceResponse response = null;
        try {
            File file = DownloadItemFactory.createFile(TextBindingAdapter.sliceFilePath(fileSlice.downloadId, fileSlice.position, downloader.tempDirectory));
            // rw mode creates the file if it is absent; the file holds nothing but this slice's
            // downloaded count.
            randomAccessFile = new RandomAccessFile(file, "rw");
            response = downloader.client.execute(request, downloader.interruptMonitor);
            // The body is read only for a successful response while the downloader is neither
            // terminated nor interrupted. The else branches turn the other cases into
            // DownloadExceptions, unless a stop was requested.
            if (!downloader.terminated && !downloader.interrupted && response != null && response.successful) {
                downloader.client.onResponseOpened(request);
                byte[] bytes = new byte[8192];
                int bytesRead = -1;
                InputStream inputStream = response.body;
                if (inputStream != null) {
                    bytesRead = inputStream.read(bytes, 0, 8192);
                }
                // An end byte below 1 is treated as 0. With a known length, remaining is then not
                // positive and the loop ends at once.
                long length = fileSlice.endBytes;
                if (length < 1L) {
                    length = 0L;
                }
                // For example, start 1000, end 2000 and 300 downloaded leave 700 bytes to fetch.
                long remaining = length - (fileSlice.startBytes + fileSlice.downloaded);
                long nanoTime = System.nanoTime();
                // Copy the body into the output, persisting the slice progress after each chunk.
                while (true) {
                    // When unknownLength is set, the byte budget is ignored, and only end of
                    // stream or a stop flag ends the loop.
                    if (!downloader.unknownLength && remaining <= 0L) {
                        break;
                    }
                    if (bytesRead == -1 || downloader.interrupted || downloader.terminated) {
                        break;
                    }
                    int nextRead = bytesRead;
                    // A chunk larger than what remains is cut to the remainder, and nextRead = -1
                    // makes this the last pass; 8192 bytes read with 700 remaining writes 700 and
                    // stops.
                    if (!downloader.unknownLength && bytesRead > remaining) {
                        bytesRead = (int) remaining;
                        nextRead = -1;
                    }
                    long offset = fileSlice.startBytes + fileSlice.downloaded;
                    // Seek and write run under progressLock because the output target belongs to
                    // the downloader, not to the slice; each slice seeks to its own absolute
                    // offset first.
                    synchronized (downloader.progressLock) {
                        if (!downloader.interrupted && !downloader.terminated) {
                            OutputTarget listener = downloader.outputTarget;
                            if (listener != null) {
                                listener.seekTo(offset);
                            }
                            OutputTarget listener2 = downloader.outputTarget;
                            if (listener2 != null) {
                                listener2.write(bytesRead, bytes);
                            }
                            if (!downloader.interrupted && !downloader.terminated) {
                                fileSlice.downloaded += bytesRead;
                                // The progress file is truncated and rewritten with one long, so
                                // it holds only the latest count to resume from.
                                randomAccessFile.seek(0L);
                                randomAccessFile.setLength(0L);
                                randomAccessFile.writeLong(fileSlice.downloaded);
                                downloader.downloadedBytes += bytesRead;
                            }
                            // A report goes to the delegate only once hasElapsed says 2000 has
                            // passed since the last one, and the timer restarts after each check
                            // that passes.
                            if (DownloadItemFactory.hasElapsed(nanoTime, System.nanoTime(), 2000L)) {
                                if (!downloader.interrupted && !downloader.terminated) {
                                    slice.setDownloadedBytes(fileSlice.downloaded);
                                    DownloadDelegate listener3 = downloader.delegate;
                                    if (listener3 != null) {
                                        listener3.onProgress(downloader.getDownload(), slice, downloader.progressInfo);
                                    }
                                }
                                nanoTime = System.nanoTime();
                            }
                        }
                    }
                    // After a stop request no further read is made; the stop check at the top of
                    // the loop then ends it.
                    if (!downloader.interrupted && !downloader.terminated) {
                        bytesRead = nextRead;
                        if (bytesRead != -1) {
                            InputStream inputStream2 = response.body;
                            if (inputStream2 != null) {
                                bytesRead = inputStream2.read(bytes, 0, 8192);
                            } else {
                                bytesRead = -1;
                            }
                            if (!downloader.unknownLength) {
                                // remaining is recomputed from the recorded progress rather than
                                // decremented, so it stays consistent with what was saved.
                                remaining = length - (fileSlice.startBytes + fileSlice.downloaded);
                            }
                        }
                    } else {
                        bytesRead = nextRead;
                    }
                }
            } else if (response == null && !downloader.interrupted && !downloader.terminated) {
                // Each failure gets its own code string, and a requested stop suppresses all three
                // exceptions.
                throw new DownloadException("empty_response_body", 0);
            } else if (response != null && !response.successful && !downloader.interrupted && !downloader.terminated) {
                throw new DownloadException("request_not_successful", 0);
            } else if (!downloader.interrupted && !downloader.terminated) {
                throw new DownloadException("unknown", 0);
            }
        } catch (Exception ex) {
            downloader.logger.error("FileDownloader downloads slice " + fileSlice, ex);
            // The error is stored on the downloader instead of propagating out of run().
            downloader.lastError = ex;
        } finally {
            // Errors from disconnect or close are swallowed, so the finally block still reaches
            // onSliceFinished().
            if (response != null) {
                try {
                    downloader.client.disconnect(response);
                } catch (Exception unused2) {
                    Objects.requireNonNull(downloader.logger);
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception unused3) {
                    Objects.requireNonNull(downloader.logger);
                }
            }
            // Reached in the finally block, after errors and stop requests as well as after a
            // normal finish.
            downloader.onSliceFinished();
        }
    }
}
