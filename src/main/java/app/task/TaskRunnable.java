/*
 * Runs one of many unrelated jobs from a single Runnable. The final kind number, picked at
 * construction, decides which branch run() takes, and the three untyped slots owner, payload and
 * extra carry that branch's arguments, each cast back to the type the branch expects. Branches
 * cover purchase client dispatch, measurement event storage, filtering and upload, app instance id
 * lookup, consent form and action handling, ad signal and bid queuing, WorkManager constraint
 * proxy updates, view animations and message delivery by namespace. Some branches pass this same
 * object on: kind 16 re-posts itself each animation frame, kinds 17 to 20 wrap it in another task,
 * and kind 7 reports its HTTP result through onHttpResponse, which posts it back to the
 * measurement scheduler. Slot types must match the kind, since a mismatch only fails when run()
 * casts.
 */
package app.task;

import app.adrequest.AdFormatType;
import app.adrequest.BuiltRequest;
import app.base.ConsentRequestInfo;
import app.behavior.ScrollingHeaderBehavior;
import app.bridge.DispatchWrapper;
import app.callback.TaggedCallback;
import app.cast.CastClient;
import app.cast.ChannelHandler;
import app.cast.MessageCallback;
import app.castcore.CastConnection;
import app.castmedia.MediaChannel;
import app.concurrent.ResultCallable;
import app.crash.ReportQueue;
import app.dispatch2.TypedDelegate;
import app.executor.DispatchQueue;
import app.forms.TaskScheduler;
import app.holder.IndexedHolder;
import app.holder.PagingHelper;
import app.listener.ConsentListener;
import app.loader.FormLoader;
import app.measurement2.AnalyticsFrontend;
import app.measurement2.AppLogger;
import app.measurement2.ConditionalEntry;
import app.measurement2.ConditionalUserProperty;
import app.measurement2.ConfigStore;
import app.measurement2.ConsentType;
import app.measurement2.EventHelper;
import app.measurement2.EventParams;
import app.measurement2.EventStore;
import app.measurement2.JobServiceBridge;
import app.measurement2.MeasurementContext;
import app.measurement2.MeasurementEngine;
import app.measurement2.MeasurementEvent;
import app.measurement2.MeasurementService;
import app.measurement2.NetworkClient;
import app.measurement2.NetworkResponseTask;
import app.measurement2.ParamHelper;
import app.measurement2.PreferenceHolder;
import app.measurement2.ServiceBinder;
import app.measurement2.ServiceHandle;
import app.measurement2.ThreadGuard;
import app.measurement2.UserAttribute;
import app.measurement2.ValueComparator;
import app.reports.CrashReport;
import app.runner.PairRunnable;
import app.tasks.TaskCompletion;
import app.util2.Helpers;
import app.worker.WorkQueue;
import app.wrapper.TaggedHolder;

import android.animation.ValueAnimator;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.h0_2;
import androidx.core.view.l0_2;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.common.api.internal.f0_2;
import com.google.android.gms.internal.ads.Y9;
import com.google.android.gms.internal.ads.ll;
import com.google.android.gms.internal.ads.ye;
import com.google.android.gms.internal.measurement.K_2;
import com.google.android.gms.internal.measurement.N0_2;
import com.google.android.gms.internal.measurement.O0_2;
import com.google.android.gms.internal.measurement.Q0_2;
import com.google.android.gms.internal.measurement.R0_2;
import com.google.android.gms.internal.measurement.a0;
import com.google.android.material.appbar.AppBarLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one of several unrelated tasks; {@link #kind} selects the task
 * and the three object slots hold its arguments.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chosen once at construction and never changed. run() switches on it, sending 0 to 28 to
     * their own branches and every other value, including negatives, to the namespace message
     * delivery in the default branch.
     */
    public final int kind;
    /**
     * First argument slot, whose type depends on kind. For example it is a URL for kind 7, an
     * AtomicReference used as a lock for kind 8, a CoordinatorLayout for kind 16 and a View for
     * kind 22.
     */
    public Object owner;
    /**
     * Second argument slot. For kind 7 it holds the NetworkClient whose scope supplies the
     * scheduler that onHttpResponse posts to.
     */
    public Object payload;
    /**
     * Third argument slot. For kind 7 it keeps the callback passed to the constructor, and for
     * kind 14 it is the Handler that receives the result.
     */
    public Object extra;

    /**
     * Sets kind 14 but leaves every slot null. The caller must fill the public slots before run(),
     * which reads owner as a ResultCallable, payload as a ResultCallback and extra as a Handler.
     */
    public TaskRunnable() {
        this.kind = 14;
    }

    /**
     * Builds the kind 7 HTTP task: the URL goes to owner, the client to payload and the callback
     * to extra.
     */
    public TaskRunnable(NetworkClient service, String appId, URL url, TaggedHolder callback) {
        this.kind = 7;
        this.payload = service;
        com.google.android.gms.common.internal.G_2.e(appId);
        this.owner = url;
        this.extra = callback;
    }

    /**
     * Builds the kind 22 task that startViewAnimation reads: the view in owner, the helper in
     * payload and the animator in extra.
     */
    public TaskRunnable(View child, l0_2 parent, PagingHelper interpolator, ValueAnimator animator) {
        this.kind = 22;
        this.owner = child;
        this.payload = interpolator;
        this.extra = animator;
    }

    /**
     * First, second and third go to owner, payload and extra in that order. Because kind picks the
     * branch, callers must match the argument types to the kind they pass.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = first;
        this.payload = second;
        this.extra = third;
    }

    // Same slots as above, but filled in a different order.
    public TaskRunnable(Object first, Object second, Object third, int kind, boolean swap) {
        // Here first lands in extra, second in owner and third in payload. For arguments (a, b,
        // c), owner is b, payload is c and extra is a.
        this.kind = kind;
        this.extra = first;
        this.owner = second;
        this.payload = third;
    }

    /**
     * Kind 15: sends the report in owner through the queue in extra, then blocks the calling
     * thread for an exponential backoff before returning.
     */
    private void retryAfterDelay() {
        ReportQueue manager = (ReportQueue) this.extra;
        CrashReport report = (CrashReport) this.owner;
        manager.send(report, (TaskCompletion) this.payload);
        ((AtomicInteger) manager.sendState.counter).set(0);
        // The delay in ms is backoffBase raised to the attempt count, times the interval 60000 /
        // ratePerMinute, capped at one hour. For example, base 2, three attempts and 10 per minute
        // give 8 × 6000 = 48000 ms.
        double delay = Math.min(3600000.0,
                Math.pow(manager.backoffBase, manager.attemptCount()) * (60000.0 / manager.ratePerMinute));
        // Formats with Locale.US so the decimal separator is always a dot; 48000 ms logs as 48.00
        // s.
        String message = "Delay for: " + String.format(Locale.US, "%.2f", delay / 1000.0)
                + " s for report: " + report.reportId;
        // Level 3 is Log.DEBUG. The message is built every time but only written when debug
        // logging is on for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
        // The sleep runs on whatever thread calls run(), so posting this kind to the main thread
        // would freeze it for up to an hour.
        try {
            Thread.sleep((long) delay);
        } catch (InterruptedException e) {
            // an interrupted wait just ends the delay early
        }
    }

    /**
     * Kind 19: wraps this runnable in a TaggedHolder tagged 24 and posts that wrapper, not this
     * object, to the DispatchQueue in owner.
     */
    private void postDeferredCallback() {
        ((DispatchQueue) owner).post(new TaggedHolder(this, 24));
    }

    /**
     * Kind 20: same as kind 19, but the wrapper is a TaggedCallback tagged 24.
     */
    private void postDeferredAction() {
        ((DispatchQueue) owner).post(new TaggedCallback(this, 24));
    }

    /**
     * Kind 21: reads four proxy flags from the Intent in owner and passes each, with its
     * ConstraintProxy receiver class and the Context in payload, to the same update call.
     */
    private void updateConstraintProxies() {
        BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.extra;
        Context context = (Context) this.payload;
        Intent intent = (Intent) this.owner;
        try {
            // Missing extras default to false, so an Intent without these keys passes false for
            // every proxy.
            boolean batteryNotLowProxyEnabled =
                    intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
            boolean batteryChargingProxyEnabled =
                    intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
            boolean storageNotLowProxyEnabled =
                    intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
            boolean networkStateProxyEnabled =
                    intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
            // Logged before any update, so the four values appear even if an update call throws.
            androidx.work.w_2.e().a(ConstraintProxyUpdateReceiver.a, "Updating proxies: " +
                    "(BatteryNotLowProxy (" + batteryNotLowProxyEnabled + "), " +
                    "BatteryChargingProxy (" + batteryChargingProxyEnabled + "), " +
                    "StorageNotLowProxy (" + storageNotLowProxyEnabled + "), " +
                    "NetworkStateProxy (" + networkStateProxyEnabled + "), ");
            // The four calls are independent. One that throws skips the rest, but control still
            // reaches the finally block.
            androidx.work.impl.utils.j.a(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLowProxyEnabled);
            androidx.work.impl.utils.j.a(context, ConstraintProxy.BatteryChargingProxy.class, batteryChargingProxyEnabled);
            androidx.work.impl.utils.j.a(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLowProxyEnabled);
            androidx.work.impl.utils.j.a(context, ConstraintProxy.NetworkStateProxy.class, networkStateProxyEnabled);
        } finally {
            // Finishing the PendingResult in finally releases the asynchronous broadcast on every
            // path. Left unfinished, the broadcast would stay pending until the system times it
            // out.
            pendingResult.finish();
        }
    }

    /**
     * Kind 22: passes the view and helper to the view call first, then starts the animator, so the
     * animation begins after that setup.
     */
    private void startViewAnimation() {
        h0_2.h((View) this.owner, (PagingHelper) this.payload);
        ((ValueAnimator) this.extra).start();
    }

    /**
     * Kind 23: records in the Bundle whether the scheduler's WebView accepts third-party cookies.
     * It then builds a banner signal request from that Bundle and hands it, with the callback, to
     * signal generation.
     */
    private void buildSignalBundle() {
        com.google.android.gms.ads.nonagon.signalgeneration.a_2 scheduler =
                (com.google.android.gms.ads.nonagon.signalgeneration.a_2) this.owner;
        Bundle data = (Bundle) this.payload;
        com.google.android.gms.ads.nonagon.signalgeneration.u_2 callback =
                (com.google.android.gms.ads.nonagon.signalgeneration.u_2) this.extra;
        Context context = scheduler.a;
        // The cookie manager may be null, in which case the flag is false rather than an error.
        CookieManager manager = Helpers.getCookieManager();
        boolean accept3pCookie = manager != null && manager.acceptThirdPartyCookies(scheduler.b);
        data.putBoolean("accept_3p_cookie", accept3pCookie);
        // The Bundle is attached as extras before BuiltRequest is made from the builder, so the
        // cookie flag travels inside the request.
        SignalTask builder = new SignalTask(5);
        builder.putExtras(data);
        BuiltRequest request = new BuiltRequest(builder);
        SignalTask.generate(context, AdFormatType.BANNER, request, callback);
    }

    /**
     * Kind 24: groups bid notifiers by whether third-party cookies are allowed. A still-valid
     * cached result for that key is delivered at once; otherwise the notifier waits in the list
     * for that key.
     */
    private void queueBidRequest() {
        com.google.android.gms.ads.nonagon.signalgeneration.B_2 bidding =
                (com.google.android.gms.ads.nonagon.signalgeneration.B_2) this.owner;
        Object source = this.payload;
        Pair notifier = (Pair) this.extra;
        // Only a WebView source can be checked. Any other source, or a null manager, counts as
        // cookies not allowed and uses the false key.
        CookieManager manager = source instanceof WebView ? Helpers.getCookieManager() : null;
        boolean cookieAllowed = manager != null && manager.acceptThirdPartyCookies((WebView) source);
        // Both maps of the bidding object are keyed by the boxed boolean, so cookie-allowed and
        // cookie-blocked requests never share a cache entry or a pending list.
        com.google.android.gms.ads.nonagon.signalgeneration.D_2 cached =
                (com.google.android.gms.ads.nonagon.signalgeneration.D_2) bidding.a.get(Boolean.valueOf(cookieAllowed));
        if (cached != null) {
            long now = System.currentTimeMillis();
            // The cached entry is used only while its field c is later than the current time in
            // ms. An entry whose c equals or precedes now falls through to queueing; for example,
            // c = 1000 and now = 1000 queues.
            if (cached.c > now) {
                bidding.d(cached, notifier, true);
                return;
            }
        }
        // The list is created on first use and stored before adding, so later calls with the same
        // key append to it.
        List pending = (List) bidding.b.get(Boolean.valueOf(cookieAllowed));
        if (pending == null) {
            pending = new ArrayList();
            bidding.b.put(Boolean.valueOf(cookieAllowed), pending);
        }
        pending.add(notifier);
    }

    /**
     * Kind 25: merges the callback's base map with the action name and the given pairs, then
     * passes the merged copy to the callback.
     */
    private void sendEventWithParams() {
        ll callback = (ll) this.owner;
        String eventName = (String) this.payload;
        Pair[] params = (Pair[]) this.extra;
        // Copying leaves the callback's own map unchanged. ConcurrentHashMap rejects null keys and
        // values, which is why every put below is guarded by an emptiness check.
        ConcurrentHashMap merged = new ConcurrentHashMap(callback.a);
        // The literal key is never empty, so only eventName decides. A null or empty name leaves
        // any action value from the base map in place.
        if (!TextUtils.isEmpty("action") && !TextUtils.isEmpty(eventName)) {
            merged.put("action", eventName);
        }
        int i = 0;
        while (i < params.length) {
            String key = (String) params[i].first;
            String value = (String) params[i].second;
            // Pairs with a null or empty key or value are skipped. Later pairs overwrite earlier
            // ones and the action entry; for example, a pair (action, x) replaces the event name
            // with x.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                merged.put(key, value);
            }
            i++;
        }
        callback.b(merged, false);
    }

    /**
     * Kind 26: parses the action name and JSON arguments, then offers them to each handler in the
     * array in extra until one returns true.
     */
    private void runConsentAction() {
        String rawName = (String) this.owner;
        if (TextUtils.isEmpty(rawName)) {
            Log.d("UserMessagingPlatform", "Error on action: empty action name");
            return;
        }
        String rawArgs = (String) this.payload;
        // Lowercases with the default locale, so handlers see Load as load.
        String name = rawName.toLowerCase();
        JSONObject args;
        // Null or empty arguments become an empty JSON object. Malformed arguments are logged and
        // end the action without reaching any handler.
        if (TextUtils.isEmpty(rawArgs)) {
            args = new JSONObject();
        } else {
            try {
                args = new JSONObject(rawArgs);
            } catch (JSONException e) {
                Log.d("UserMessagingPlatform", "Action[" + name + "]: failed to parse args: " + rawArgs);
                return;
            }
        }
        com.google.android.gms.internal.consent_sdk.x_2[] actions = (com.google.android.gms.internal.consent_sdk.x_2[]) this.extra;
        Log.d("UserMessagingPlatform", "Action[" + name + "]: " + args.toString());
        // Try each handler in turn until one reports that it handled the action.
        for (int i = 0; i < actions.length; i++) {
            com.google.android.gms.internal.consent_sdk.x_2 action = actions[i];
            // Each attempt runs on the handler's own executor while this thread waits on get().
            // Handlers therefore run one at a time, in array order.
            FutureTask futureTask = new FutureTask(new Function(action, name, args, 7));
            action.zza().execute(futureTask);
            try {
                // A false result, or a failure logged below, moves on to the next handler. If none
                // returns true, the action just ends.
                if (((Boolean) futureTask.get()).booleanValue()) {
                    return;
                }
            } catch (ExecutionException e) {
                // getCause unwraps the handler's own exception from the ExecutionException, so the
                // log shows the real failure.
                Log.d("UserMessagingPlatform", "Failed to run Action[" + name + "]: ", e.getCause());
            } catch (InterruptedException e) {
                Log.d("UserMessagingPlatform", "Thread interrupted for Action[" + name + "]: ", e);
            }
        }
    }

    /**
     * Kind 27: posts a notification of the listener to the SDK's handler. Unless the request
     * status is 2, it then assembles the form loading chain and posts the resulting presenter
     * together with the form manager.
     */
    private void loadConsentForm() {
        com.google.android.gms.internal.consent_sdk.b_2 consentSdk = (com.google.android.gms.internal.consent_sdk.b_2) this.owner;
        ConsentListener formContext = (ConsentListener) this.payload;
        ConsentRequestInfo consentRequest = (ConsentRequestInfo) this.extra;
        ((Handler) consentSdk.e).post(new androidx.lifecycle.F_2(formContext, 8));
        // The listener post above happens for every status; status 2 skips only the form building
        // below.
        if (consentRequest.status != 2) {
            com.google.android.gms.internal.consent_sdk.j formManager = (com.google.android.gms.internal.consent_sdk.j) consentSdk.G;
            com.google.android.gms.internal.consent_sdk.k_2 formContainer =
                    (com.google.android.gms.internal.consent_sdk.k_2) formManager.c.get();
            // Without form resources nothing is built or posted, though the listener was already
            // notified.
            if (formContainer == null) {
                Log.e("UserMessagingPlatform", "Failed to load and cache a form due to null consent form resources.");
                return;
            }
            com.google.android.gms.internal.consent_sdk.c_2 configurator =
                    (com.google.android.gms.internal.consent_sdk.c_2) formManager.a.zza();
            com.google.android.gms.internal.consent_sdk.b_2 holder = configurator.a;
            DispatchWrapper dispatcher = (DispatchWrapper) holder.e;
            com.google.android.gms.internal.consent_sdk.I_2 mode =
                    com.google.android.gms.internal.consent_sdk.I_2.a(new f0_2(dispatcher));
            DispatchWrapper formWrapper = new DispatchWrapper(formContainer, 28);
            com.google.android.exoplayer2.source.hls.n_2 notification = new com.google.android.exoplayer2.source.hls.n_2(3);
            FormLoader loader = new FormLoader((DispatchWrapper) holder.e, mode,
                    (com.google.android.gms.internal.consent_sdk.I_2) holder.H,
                    (com.google.android.gms.internal.consent_sdk.e_2) holder.J, notification,
                    (com.google.android.gms.internal.consent_sdk.I_2) holder.E);
            IndexedHolder paging = new IndexedHolder(16, mode, loader, false);
            TaskScheduler scheduler = new TaskScheduler((DispatchWrapper) holder.e,
                    (com.google.android.gms.internal.consent_sdk.I_2) holder.F, mode,
                    (com.google.android.gms.internal.consent_sdk.I_2) holder.E, formWrapper, paging);
            com.google.android.gms.internal.consent_sdk.I_2 schedulerInput =
                    com.google.android.gms.internal.consent_sdk.I_2.a(scheduler);
            // The notification's e slot may be assigned only once; finding it already set throws
            // IllegalStateException before anything else changes.
            if ((com.google.android.gms.internal.consent_sdk.I_2) notification.e != null) {
                throw new IllegalStateException();
            }
            notification.e = schedulerInput;
            com.google.android.gms.internal.consent_sdk.i_2 presenter =
                    (com.google.android.gms.internal.consent_sdk.i_2) notification.zza();
            presenter.l = true;
            // The presenter's l flag is set before the post, so it is visible when the posted
            // PairRunnable runs on the handler's thread.
            com.google.android.gms.internal.consent_sdk.v_2.a.post(new PairRunnable(17, formManager, presenter));
        }
    }

    /**
     * Kind 28: looks up the listener registered on the client for the namespace and hands it the
     * message.
     */
    private void deliverNamespaceMessage() {
        ChannelHandler channel = (ChannelHandler) this.owner;
        String namespace = (String) this.payload;
        String message = (String) this.extra;
        MessageCallback listener;
        // Only the lookup holds the callbacks lock. onMessage runs after the lock is released, so
        // it is not held while listener code executes.
        synchronized (channel.client.callbacks) {
            listener = (MessageCallback) channel.client.callbacks.get(namespace);
        }
        // Messages for a namespace with no listener are logged at debug level and dropped.
        if (listener != null) {
            ((MediaChannel) listener).onMessage(message);
        } else {
            CastClient.LOG.debug("Discarded message for unknown namespace '%s'", namespace);
        }
    }

    /**
     * Receives kind 7's outcome on the thread that did the I/O and posts a NetworkResponseTask,
     * carrying this object and the result, to the measurement scheduler. The response is handled
     * there. Either the error or the body may be null.
     */
    public void onHttpResponse(int responseCode, IOException networkError,
                               byte[] responseBody, Map headers) {
        // The scheduler is reached through payload, so this method works only for objects that
        // hold a NetworkClient there, as kind 7 does.
        ThreadGuard scheduler = ((MeasurementContext) ((NetworkClient) this.payload).scope).scheduler;
        MeasurementContext.requireReady(scheduler);
        scheduler.post(new NetworkResponseTask(this, responseCode, networkError, responseBody, headers));
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kinds 0 and 1 forward the three slots to PurchaseClient's static dispatch methods.
            case 0:
                PurchaseClient.dispatchQuery((PurchaseClient) this.owner, (DispatchWrapper) this.payload,
                        (QueryListener) this.extra);
                return;
            case 1:
                PurchaseClient.dispatchRequest((PurchaseClient) this.owner, (BillingRequest) this.payload,
                        (com.limurse.iap.f_2) this.extra);
                return;
            // Kind 2: cleans the default event parameters in extra, serializes them and stores
            // them for the package in payload in the default_event_params table.
            case 2: {
                ServiceBinder entry = (ServiceBinder) this.owner;
                String packageName = (String) this.payload;
                Bundle params = (Bundle) this.extra;
                // These state and thread checks run before any parameter work, so a call in the
                // wrong state fails before the database is touched.
                EventStore store = entry.engine.store;
                MeasurementEngine.requireInitialized(store);
                store.checkOnWorker();
                store.checkInitialized();
                MeasurementContext context = (MeasurementContext) store.scope;
                com.google.android.gms.common.internal.G_2.e(packageName);
                com.google.android.gms.common.internal.G_2.e("dep");
                TextUtils.isEmpty("");
                EventParams paramBundle;
                // A null or empty Bundle still writes a row, holding a serialized event with no
                // parameters.
                if (params == null || params.isEmpty()) {
                    paramBundle = new EventParams(new Bundle());
                } else {
                    // Working on a copy leaves the caller's Bundle unchanged while invalid keys
                    // are dropped.
                    Bundle cleaned = new Bundle(params);
                    Iterator<String> it = cleaned.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Null keys are logged and removed through the iterator rather than the
                        // Bundle, which is the iterator-safe way to remove during iteration.
                        if (key == null) {
                            AppLogger logger = context.logger;
                            MeasurementContext.requireReady(logger);
                            logger.error.log("Param name can't be null");
                            it.remove();
                        } else {
                            ParamHelper validator = context.paramHelper;
                            MeasurementContext.requireStarted(validator);
                            // Each value is sanitized for its key. A value the helper turns into
                            // null is dropped with a warning; any other result is written back
                            // under the same key.
                            Object safe = validator.sanitizeValue(cleaned.get(key), key);
                            if (safe == null) {
                                AppLogger logger = context.logger;
                                MeasurementContext.requireReady(logger);
                                logger.warn.log(context.formatter.formatParam(key), "Param value can't be null");
                                it.remove();
                            } else {
                                ParamHelper validator1 = context.paramHelper;
                                MeasurementContext.requireStarted(validator1);
                                validator1.putValue(cleaned, key, safe);
                            }
                        }
                    }
                    paramBundle = new EventParams(cleaned);
                }
                BaseBundle bundle = paramBundle.bundle;
                EventHelper eventHelper = store.engine.eventHelper;
                MeasurementEngine.requireInitialized(eventHelper);
                // The builder gets one parameter entry for each key left in the cleaned bundle,
                // each value set by the event helper.
                N0_2 eventBuilder = O0_2.u();
                eventBuilder.e();
                O0_2.F(0L, (O0_2) eventBuilder.e);
                Iterator argIt = bundle.keySet().iterator();
                while (argIt.hasNext()) {
                    String key = (String) argIt.next();
                    Q0_2 paramBuilder = R0_2.u();
                    paramBuilder.i(key);
                    Object value = bundle.get(key);
                    com.google.android.gms.common.internal.G_2.i(value);
                    eventHelper.setParamValue(paramBuilder, value);
                    eventBuilder.j(paramBuilder);
                }
                // The serialized bytes, not the Bundle, are what get stored, and their length is
                // what the verbose log reports.
                byte[] serialized = ((O0_2) eventBuilder.c()).c();
                AppLogger logger1 = context.logger;
                MeasurementContext.requireReady(logger1);
                logger1.verbose.log(context.formatter.formatName(packageName), "Saving default event parameters, appId, data size",
                        Integer.valueOf(serialized.length));
                ContentValues values = new ContentValues();
                values.put("app_id", packageName);
                values.put("parameters", serialized);
                try {
                    // Conflict strategy 5 is SQLiteDatabase.CONFLICT_REPLACE. A return of -1 means
                    // the insert failed and is logged, and an SQLiteException is logged rather
                    // than thrown, so the caller never sees storage failures.
                    if (store.getDatabase().insertWithOnConflict("default_event_params", null, values, 5) == -1L) {
                        MeasurementContext.requireReady(logger1);
                        logger1.error.log(AppLogger.safeId(packageName),
                                "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException e) {
                    MeasurementContext.requireReady(logger1);
                    logger1.error.log(AppLogger.safeId(packageName),
                            "Error storing default event parameters. appId", e);
                }
                return;
            }
            // Kind 3: a condition whose attribute value is null clears the conditional property;
            // any other value sets it.
            case 3: {
                ConditionalUserProperty property = (ConditionalUserProperty) this.payload;
                MeasurementEngine host = ((ServiceBinder) this.extra).engine;
                host.ensureStarted();
                ConditionalEntry condition = (ConditionalEntry) this.owner;
                if (condition.attribute.value() == null) {
                    host.clearConditional(condition, property);
                } else {
                    host.setConditional(condition, property);
                }
                return;
            }
            // Kind 4: renames install referrer campaign events. It then passes the event through
            // the app's EES interceptor when one is configured and loaded, logging the original,
            // edited and any created events.
            case 4: {
                MeasurementEvent targetEvent;
                ServiceBinder entry = (ServiceBinder) this.extra;
                MeasurementEngine host = entry.engine;
                MeasurementEvent sourceEvent = (MeasurementEvent) this.owner;
                String name = sourceEvent.name;
                EventParams params = sourceEvent.params;
                boolean isReferrer = false;
                // Only a _cmp event with a non-empty bundle and a _cis value of referrer broadcast
                // or referrer API is filtered. A _cis of deep link, for example, keeps the name
                // _cmp.
                if ("_cmp".equals(name) && params != null && params.bundle.size() != 0) {
                    String source = params.bundle.getString("_cis");
                    if (("referrer broadcast".equals(source) || "referrer API".equals(source))) {
                        host.logger().debug.log(sourceEvent.toString(), "Event has been filtered ");
                        isReferrer = true;
                    }
                }
                // Campaign events from the install referrer are re-logged under another name.
                targetEvent = isReferrer
                        ? new MeasurementEvent("_cmpx", sourceEvent.params,
                        sourceEvent.origin, sourceEvent.timestamp)
                        : sourceEvent;
                // From here on, name is the possibly renamed event name, so EES sees _cmpx for
                // filtered events.
                name = targetEvent.name;
                ConditionalUserProperty property = (ConditionalUserProperty) this.payload;
                ConfigStore configStore = host.configStore;
                EventHelper eventHelper1 = host.eventHelper;
                MeasurementEngine.requireInitialized(configStore);
                String appId = property.packageName;
                com.google.android.gms.internal.measurement.F0_2 config = null;
                // An empty appId skips the config lookup, so such events are logged without EES.
                if (!TextUtils.isEmpty(appId))
                    config = (com.google.android.gms.internal.measurement.F0_2) configStore.eesConfigs.get(appId);
                // EES is tried only if a config exists and its q() returns non-zero; otherwise the
                // event is logged unchanged below.
                if (config != null && config.q() != 0) {
                    host.logger().verbose.log(appId, "EES config found for");
                    configStore = host.configStore;
                    MeasurementEngine.requireInitialized(configStore);
                    com.google.android.gms.internal.measurement.F_2 interceptor = TextUtils.isEmpty(appId)
                            ? null : (com.google.android.gms.internal.measurement.F_2) configStore.eesRuntimes.get(appId);
                    if (interceptor != null) {
                        com.google.android.gms.internal.measurement.c_2 result = interceptor.c;
                        boolean applyEes = false;
                        try {
                            MeasurementEngine.requireInitialized(eventHelper1);
                            Map paramMap = EventHelper.toMap(targetEvent.params.copyBundle(), true);
                            // The name is mapped through ValueComparator's name tables, and a name
                            // with no mapping is used as is.
                            String matched = ValueComparator.lookup(
                                    name, ValueComparator.fromNames, ValueComparator.toNames);
                            if (matched == null) matched = name;
                            com.google.android.gms.internal.measurement.b_2 interceptorEvent =
                                    new com.google.android.gms.internal.measurement.b_2(matched,
                                            targetEvent.timestamp, paramMap);
                            // An a0 exception leaves applyEes false, so the event is logged as if
                            // EES had not been applied.
                            applyEes = interceptor.b(interceptorEvent);
                        } catch (a0 e) {
                            host.logger().error.log(property.appId, "EES error. appId, eventName", name);
                        }
                        if (!applyEes) {
                            host.logger().verbose.log(name, "EES was not applied to event");
                            entry.logEvent(targetEvent, property);
                        } else {
                            // The result fields are read after b() has run. When b differs from a,
                            // the edited event built from b is logged instead of the original.
                            if (!result.b.equals(result.a)) {
                                host.logger().verbose.log(name, "EES edited event");
                                MeasurementEngine.requireInitialized(eventHelper1);
                                entry.logEvent(EventHelper.toEvent(result.b), property);
                            } else {
                                entry.logEvent(targetEvent, property);
                            }
                            // Events created by EES are logged after the main event, in list
                            // order, each with the same property.
                            if (!result.c.isEmpty()) {
                                ArrayList extraEvents = result.c;
                                int j = 0;
                                int size = extraEvents.size();
                                while (j < size) {
                                    Object obj = extraEvents.get(j);
                                    j++;
                                    com.google.android.gms.internal.measurement.b_2 extraEvent =
                                            (com.google.android.gms.internal.measurement.b_2) obj;
                                    host.logger().verbose.log(extraEvent.a,
                                            "EES logging created event");
                                    MeasurementEngine.requireInitialized(eventHelper1);
                                    entry.logEvent(EventHelper.toEvent(extraEvent), property);
                                }
                            }
                        }
                    } else {
                        host.logger().verbose.log(appId, "EES not loaded for");
                        entry.logEvent(targetEvent, property);
                    }
                } else {
                    entry.logEvent(targetEvent, property);
                }
                return;
            }
            // Kind 5: makes sure the engine is started, then processes the event in owner under
            // the string in payload.
            case 5: {
                MeasurementEngine host = ((ServiceBinder) this.extra).engine;
                host.ensureStarted();
                host.processEvent((MeasurementEvent) this.owner, (String) this.payload);
                return;
            }
            // Kind 6: a null attribute value removes the user attribute by name; any other value
            // stores it.
            case 6: {
                ConditionalUserProperty property = (ConditionalUserProperty) this.payload;
                MeasurementEngine host = ((ServiceBinder) this.extra).engine;
                host.ensureStarted();
                UserAttribute attribute = (UserAttribute) this.owner;
                if (attribute.value() == null) {
                    host.clearUserAttribute(attribute.name, property);
                } else {
                    host.setUserAttribute(attribute, property);
                }
                return;
            }
            // Kind 7: fetches the URL in owner with a default GET and reports the code, error,
            // body and headers through onHttpResponse.
            case 7: {
                NetworkClient client = (NetworkClient) this.payload;
                MeasurementContext context = (MeasurementContext) client.scope;

                ThreadGuard guard = context.scheduler;
                MeasurementContext.requireReady(guard);
                // The thread check runs before any network work, so this kind must run on a thread
                // the guard accepts.
                guard.checkOnWorkerThread();
                int responseCode = 0;
                Map<String, List<String>> headerFields = null;
                byte[] body;
                HttpURLConnection connection = null;
                try {
                    URLConnection opened = ((URL) this.owner).openConnection();
                    // A URL whose connection is not HTTP, such as a file URL, takes the
                    // IOException path with response code 0.
                    if (!(opened instanceof HttpURLConnection)) {
                        throw new IOException("Failed to obtain HTTP connection");
                    }
                    connection = (HttpURLConnection) opened;
                    connection.setDefaultUseCaches(false);
                    // The read timeout is one second longer than the connect timeout. Redirects
                    // are not followed, so a 3xx code and its headers reach the callback as they
                    // are.
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(61000);
                    connection.setInstanceFollowRedirects(false);
                    connection.setDoInput(true);
                    // The code and headers are captured before the body, so they are still
                    // reported if reading the body fails.
                    responseCode = connection.getResponseCode();
                    headerFields = connection.getHeaderFields();
                    InputStream inputStream = null;
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // HttpURLConnection throws an IOException here for status codes of 400 and
                        // above. Such responses therefore arrive through the error path, with the
                        // real code and headers but no body.
                        inputStream = connection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int count;
                        // Reads in 1 KB chunks until read returns -1; for example, a 2500-byte
                        // body may arrive as 1024 + 1024 + 452 bytes.
                        while ((count = inputStream.read(buffer)) > 0) {
                            os.write(buffer, 0, count);
                        }
                        body = os.toByteArray();
                    } finally {
                        // The stream is closed before the outer handlers run, whether or not
                        // reading succeeded.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } catch (IOException e) {
                    // Any IOException disconnects and reports the error with a null body. The
                    // response code stays 0 if the failure came before a response.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    onHttpResponse(responseCode, e, null, headerFields);
                    return;
                } catch (Throwable t) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Other throwables are reported with neither error nor body, then rethrown to
                    // the caller of run().
                    onHttpResponse(responseCode, null, null, headerFields);
                    throw t;
                }
                // On success the connection is closed before the result is posted.
                connection.disconnect();
                onHttpResponse(responseCode, null, body, headerFields);
                return;
            }
            // Kind 8: fetches the app instance id into the AtomicReference in owner while holding
            // its monitor. A thread waiting on that reference wakes once a result or failure is in
            // place.
            case 8: {
                // The whole lookup, including the notify in finally, sits inside this block
                // because notify requires holding the reference's monitor.
                synchronized ((AtomicReference) this.owner) {
                    try {
                        PreferenceHolder prefs = ((MeasurementContext) ((ServiceHandle) this.extra).scope).prefs;
                        MeasurementContext.requireStarted(prefs);
                        // Without analytics storage consent, the service is not asked, and the
                        // cached id, the stored id and the reference are all cleared to null.
                        if (prefs.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            ServiceHandle handle = (ServiceHandle) this.extra;
                            MeasurementService service = handle.service;
                            // If the service is not bound, only an error is logged, and the
                            // reference keeps its earlier value.
                            if (service == null) {
                                AppLogger logger = ((MeasurementContext) handle.scope).logger;
                                MeasurementContext.requireReady(logger);
                                logger.error.log("Failed to get app instance id");
                            } else {
                                ConditionalUserProperty property = (ConditionalUserProperty) this.payload;
                                ((AtomicReference) this.owner).set(service.getAppInstanceId(property));
                                String value = (String) ((AtomicReference) this.owner).get();
                                // A null id from the service stays in the reference but is not
                                // written to the frontend cache or the preferences.
                                if (value != null) {
                                    AnalyticsFrontend frontend = ((MeasurementContext) ((ServiceHandle) this.extra).scope).frontend;
                                    MeasurementContext.requireComponent(frontend);
                                    frontend.cachedInstanceId.set(value);
                                    PreferenceHolder prefs1 = ((MeasurementContext) ((ServiceHandle) this.extra).scope).prefs;
                                    MeasurementContext.requireStarted(prefs1);
                                    prefs1.instanceId.set(value);
                                }
                                ((ServiceHandle) this.extra).resetIdleTimer();
                            }
                        } else {
                            AppLogger logger = ((MeasurementContext) ((ServiceHandle) this.extra).scope).logger;
                            MeasurementContext.requireReady(logger);
                            logger.info.log("Analytics storage consent denied; will not get app instance id");
                            AnalyticsFrontend frontend = ((MeasurementContext) ((ServiceHandle) this.extra).scope).frontend;
                            MeasurementContext.requireComponent(frontend);
                            frontend.cachedInstanceId.set(null);
                            PreferenceHolder prefs1 = ((MeasurementContext) ((ServiceHandle) this.extra).scope).prefs;
                            MeasurementContext.requireStarted(prefs1);
                            prefs1.instanceId.set(null);
                            ((AtomicReference) this.owner).set(null);
                        }
                    } catch (RemoteException e) {
                        AppLogger logger = ((MeasurementContext) ((ServiceHandle) this.extra).scope).logger;
                        MeasurementContext.requireReady(logger);
                        logger.error.log(e, "Failed to get app instance id");
                    } finally {
                        // wake the thread waiting for the id
                        ((AtomicReference) this.owner).notify();
                    }
                }
                return;
            }
            // Kind 9: uses the same consent and service logic as kind 8, but the result goes to
            // the container in payload instead of a shared reference.
            case 9: {
                ConditionalUserProperty property = (ConditionalUserProperty) this.owner;
                K_2 container = (K_2) this.payload;
                ServiceHandle service = (ServiceHandle) this.extra;
                MeasurementContext context = (MeasurementContext) service.scope;
                // value stays null when consent is denied, the service is unbound or a
                // RemoteException occurs, and that null is what the container receives.
                String value = null;
                try {
                    PreferenceHolder prefs = context.prefs;
                    MeasurementContext.requireStarted(prefs);
                    if (prefs.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        MeasurementService serviceHandle = service.service;
                        if (serviceHandle == null) {
                            AppLogger logger = context.logger;
                            MeasurementContext.requireReady(logger);
                            logger.error.log("Failed to get app instance id");
                        } else {
                            value = serviceHandle.getAppInstanceId(property);
                            if (value != null) {
                                AnalyticsFrontend frontend = context.frontend;
                                MeasurementContext.requireComponent(frontend);
                                frontend.cachedInstanceId.set(value);
                                PreferenceHolder prefs1 = context.prefs;
                                MeasurementContext.requireStarted(prefs1);
                                prefs1.instanceId.set(value);
                            }
                            service.resetIdleTimer();
                        }
                    } else {
                        AppLogger logger = context.logger;
                        MeasurementContext.requireReady(logger);
                        logger.info.log("Analytics storage consent denied; will not get app instance id");
                        AnalyticsFrontend frontend = context.frontend;
                        MeasurementContext.requireComponent(frontend);
                        frontend.cachedInstanceId.set(null);
                        PreferenceHolder prefs1 = context.prefs;
                        MeasurementContext.requireStarted(prefs1);
                        prefs1.instanceId.set(null);
                    }
                } catch (RemoteException e) {
                    AppLogger logger = context.logger;
                    MeasurementContext.requireReady(logger);
                    logger.error.log(e, "Failed to get app instance id");
                } finally {
                    // Delivery sits in finally, so the container gets an answer on every path,
                    // failures included.
                    ParamHelper paramHelper = context.paramHelper;
                    MeasurementContext.requireStarted(paramHelper);
                    paramHelper.deliverString(value, container);
                }
                return;
            }
            // Kind 10: forwards the default event parameters in payload to the bound service. An
            // unbound service or a RemoteException is only logged.
            case 10: {
                ConditionalUserProperty property = (ConditionalUserProperty) this.owner;
                ServiceHandle service = (ServiceHandle) this.extra;
                MeasurementService serviceHandle = service.service;
                MeasurementContext context = (MeasurementContext) service.scope;
                if (serviceHandle == null) {
                    AppLogger logger = context.logger;
                    MeasurementContext.requireReady(logger);
                    logger.error.log("Failed to send default event parameters to service");
                } else {
                    try {
                        Bundle params = (Bundle) this.payload;
                        serviceHandle.setDefaultEventParameters(params, property);
                    } catch (RemoteException e) {
                        AppLogger logger = context.logger;
                        MeasurementContext.requireReady(logger);
                        logger.error.log(e, "Failed to send default event parameters to service");
                    }
                }
                return;
            }
            // Kind 11: logs that the last upload was processed and tells the job service bridge
            // that the job with these parameters is finished.
            case 11: {
                TypedDelegate delegate = (TypedDelegate) this.owner;
                AppLogger logger = (AppLogger) this.payload;
                JobParameters parameters = (JobParameters) this.extra;
                logger.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobServiceBridge) delegate.target).onJobFinished(parameters);
                return;
            }
            // Kind 12: turns the Bundle in payload into an auto-origin _err event stamped with the
            // current time, then processes it under the string in owner.
            case 12: {
                TaggedCallback interceptor = (TaggedCallback) this.extra;
                MeasurementEngine host = (MeasurementEngine) interceptor.target;
                ParamHelper validator = host.paramHelper();
                Bundle params = (Bundle) this.payload;
                MeasurementEvent converted = validator.createEvent("_err", params, "auto",
                        System.currentTimeMillis(), false);
                com.google.android.gms.common.internal.G_2.i(converted);
                host.processEvent(converted, (String) this.owner);
                return;
            }
            // Kind 13: forwards the method name and parameters to the bridge's listener; with no
            // listener set, the call is dropped.
            case 13: {
                AdListenerBridge bridge = (AdListenerBridge) this.owner;
                String method = (String) this.payload;
                HashMap params = (HashMap) this.extra;
                Y9 adInterface = (ye) bridge.listener;
                if (adInterface != null) {
                    adInterface.n(method, params);
                }
                return;
            }
            // Kind 14: runs the callable on the current thread and posts its result, with the
            // callback, to the Handler in extra, so the callback runs on that Handler's thread.
            case 14: {
                Object raw;
                try {
                    raw = ((ResultCallable) this.owner).call();
                } catch (Exception e) {
                    // Any Exception becomes a null result, so the callback cannot tell a failure
                    // from a callable that returned null.
                    raw = null;
                }
                ResultCallback action = (ResultCallback) this.payload;
                Handler mainHandler = (Handler) this.extra;
                mainHandler.post(new IndexedRunnable(29, action, raw));
                return;
            }
            case 15:
                retryAfterDelay();
                return;
            // Kind 16: one step of an app bar fling. Each step applies the scroller's current Y
            // and re-posts this runnable for the next frame.
            case 16: {
                CoordinatorLayout parent = (CoordinatorLayout) this.owner;
                ScrollingHeaderBehavior behavior = (ScrollingHeaderBehavior) this.extra;
                View child = (View) this.payload;
                // A null child or scroller ends the fling loop without any final layout step.
                if (child == null || behavior.scroller == null) {
                    return;
                }
                // Keep applying the fling offset until the scroller finishes.
                if (behavior.scroller.computeScrollOffset()) {
                    // Posting this same object keeps kind 16 and its slots, so the loop continues
                    // until computeScrollOffset returns false.
                    behavior.setHeaderOffset(parent, child, behavior.scroller.getCurrY());
                    child.postOnAnimation(this);
                } else {
                    // Once the scroller finishes, the child is treated as an AppBarLayout and the
                    // behavior as its BaseBehavior for the final step. The second call runs only
                    // when the layout's M flag is set.
                    AppBarLayout.BaseBehavior appBehavior = (AppBarLayout.BaseBehavior) behavior;
                    AppBarLayout layout = (AppBarLayout) child;
                    appBehavior.G(parent, layout);
                    if (layout.M) {
                        layout.e(layout.f(AppBarLayout.BaseBehavior.D(parent)));
                    }
                }
                return;
            }
            // Kinds 17 and 18 wrap this runnable in another task and enqueue the wrapper on the
            // WorkQueue in owner.
            case 17:
                ((WorkQueue) this.owner).enqueue(new SignalTask(this, 13));
                return;
            case 18:
                ((WorkQueue) this.owner).enqueue(new TaggedHolder(this, 20));
                return;
            case 19:
                postDeferredCallback();
                return;
            case 20:
                postDeferredAction();
                return;
            case 21:
                updateConstraintProxies();
                return;
            case 22:
                startViewAnimation();
                return;
            case 23:
                buildSignalBundle();
                return;
            case 24:
                queueBidRequest();
                return;
            case 25:
                sendEventWithParams();
                return;
            case 26:
                runConsentAction();
                return;
            case 27:
                loadConsentForm();
                return;
            case 28:
                deliverNamespaceMessage();
                return;
            // Every kind without its own case lands here. It delivers the message in extra to the
            // listener registered on the connection for the namespace in payload.
            default: {
                CastConnection pool = (CastConnection) this.owner;
                String namespace = (String) this.payload;
                MessageCallback listener;
                // As in kind 28, the lock covers only the lookup, and a message for an unknown
                // namespace is logged and dropped.
                synchronized (pool.callbacks) {
                    listener = (MessageCallback) pool.callbacks.get(namespace);
                }
                if (listener != null) {
                    String message = (String) this.extra;
                    ((MediaChannel) listener).onMessage(message);
                } else {
                    CastConnection.LOG.debug("Discarded message for unknown namespace '%s'", namespace);
                }
            }
        }
    }
}
