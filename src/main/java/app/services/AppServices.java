/*
 * Holds a shared instance, INSTANCE, whose constructor creates each subsystem object once and
 * exposes it as a final field, so callers share the same objects by reading AppServices.INSTANCE.
 * Every object is first built into a local variable, and all fields are assigned together at the
 * end. timeProvider is the only field taken from an existing singleton instead of being
 * constructed. storageDelegate is the only object chosen at runtime, based on the device's API
 * level.
 */
package app.services;

import app.compat.ServiceConnector;

import app.task.UserConsent;

import app.platform.DispatchQueue;
import app.platform.HelpersApi26;
import app.platform.HelpersApi28;
import app.platform.HelpersApi30;
import app.platform.Settings;
import app.platform.StorageProvider;

import app.binding.ListItemDownloadCompletedBinding;

import app.compat2.CompatHelper;
import app.dispatch2.TypedDelegate;
import app.holder.EventRouter;
import app.intent2.IntentHelper;
import app.measurement2.CacheManager;
import app.runner.SwipeViewState;
import app.storage.tree.TimeTracker;
import app.time.TimeProvider;
import app.util2.Helpers;

import com.google.android.gms.internal.ads.Gt;
import com.google.android.gms.internal.ads.Ji;
import com.google.android.gms.internal.ads.L7_2;
import com.google.android.gms.internal.ads.Xc;
import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.f6_2;
import com.google.android.gms.internal.ads.ga_2;
import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.t1_2;

import io.reactivex.rxjava3.internal.operators.observable.g_2;

/**
 * Central service locator for all subsystem instances.
 */
public final class AppServices {

    /**
     * Built during class initialization, so the constructor runs the first time AppServices is
     * touched, and the JVM runs it only once for this field.
     */
    public static final AppServices INSTANCE = new AppServices();

    public final IntentHelper scheduler;

    public final g_2 observableFactory;

    public final StorageProvider storage;

    public final ga_2 executor;

    public final CacheManager cacheManager;

    public final Helpers storageDelegate;

    public final ListItemDownloadCompletedBinding networkConfig;

    public final pd adsConfig;

    public final Settings settings;

    public final f6_2 sessionTracker;

    public final TimeProvider timeProvider;

    public final TimeTracker timeTracker;

    public final t1_2 logger;

    public final L7_2 listenerRegistry;

    public final DispatchQueue dispatchQueue;

    public final Gt requestGate;

    public final ga_2 queueProcessor;

    public final EventRouter eventRouter;

    public final UserConsent userConsent;

    public final ServiceConnector serviceConnector;

    public final CompatHelper idGenerator;

    public final ga_2 retryPolicy;

    public final TypedDelegate sampler;

    public final Ji bufferPool;

    public final Xc textCodec;

    public final SwipeViewState tokenProvider;

    public final ae validator;

    public final ga_2 retrier;

    /**
     * The constructor is public, so another instance would get its own fresh objects and share
     * only TimeProvider.INSTANCE with this one.
     */
    public AppServices() {
        IntentHelper intentHelper = new IntentHelper(8);
        g_2 observableSource = new g_2(9);
        StorageProvider storage = new StorageProvider();
        // The ga_2 type backs four separate fields: executor, queueProcessor, retryPolicy and
        // retrier, built with 23, 16, 7 and 18. They are distinct instances that share no state
        // through this class.
        ga_2 executor = new ga_2(23);
        CacheManager cacheManager = new CacheManager();
        // Pick the implementation that matches the platform API level.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Checks run from the highest API level down. For example, API 29 fails the 30 check,
        // passes 28 and gets HelpersApi28, while API 25 falls through to the base Helpers. Every
        // variant receives the same argument, 9.
        Helpers storageDelegate = sdkVersion >= 30 ? new HelpersApi30(9) :
                sdkVersion >= 28 ? new HelpersApi28(9) :
                        sdkVersion >= 26 ? new HelpersApi26(9) :
                                new app.util2.Helpers(9);
        ListItemDownloadCompletedBinding networkConfig = new ListItemDownloadCompletedBinding(7);
        pd adsConfig = new pd();
        Settings s = new Settings();
        // The shared Settings starts disabled with a scale of 1.0, which is set here instead of
        // relying on its constructor.
        s.enabled = false;
        s.scale = 1.0f;
        f6_2 sessionTracker = new f6_2(0);
        TimeTracker timeTracker = new TimeTracker(2, false);
        // The tracker's timestamp is reset to 0 after construction, so it starts from zero
        // regardless of what the constructor set.
        timeTracker.timestamp = 0L;
        t1_2 logger = new t1_2(28);
        L7_2 listenerRegistry = new L7_2();
        DispatchQueue dispatchQueue = new DispatchQueue();
        Gt requestGate = new Gt(10);
        ga_2 queueProcessor = new ga_2(16);
        EventRouter eventRouter = new EventRouter(5);
        UserConsent userConsent = new UserConsent();
        // Every UserConsent field is cleared explicitly, so the shared instance starts inactive
        // with no owner, source, result or callback.
        userConsent.owner = null;
        userConsent.active = false;
        userConsent.source = null;
        userConsent.result = null;
        userConsent.callback = null;
        ServiceConnector serviceConnector = new ServiceConnector();
        CompatHelper idGenerator = new CompatHelper();
        ga_2 retryPolicy = new ga_2(7);
        TypedDelegate sampler = new TypedDelegate(13);
        Ji bufferPool = new Ji(16, (byte) 0);
        Xc textCodec = new Xc();
        SwipeViewState tokenProvider = new SwipeViewState();
        ae validator = new ae();
        ga_2 retrier = new ga_2(18);

        // Each final field is assigned exactly once, after all the objects exist, so the creation
        // order above can change without affecting these assignments.
        this.scheduler = intentHelper;
        this.observableFactory = observableSource;
        this.storage = storage;
        this.executor = executor;
        this.cacheManager = cacheManager;
        this.storageDelegate = storageDelegate;
        this.networkConfig = networkConfig;
        this.adsConfig = adsConfig;
        this.settings = s;
        this.sessionTracker = sessionTracker;
        // Reuses the existing TimeProvider singleton rather than building one, so every reader of
        // this field sees the same time source.
        this.timeProvider = TimeProvider.INSTANCE;
        this.timeTracker = timeTracker;
        this.logger = logger;
        this.listenerRegistry = listenerRegistry;
        this.dispatchQueue = dispatchQueue;
        this.requestGate = requestGate;
        this.queueProcessor = queueProcessor;
        this.eventRouter = eventRouter;
        this.serviceConnector = serviceConnector;
        this.userConsent = userConsent;
        this.idGenerator = idGenerator;
        this.retryPolicy = retryPolicy;
        this.sampler = sampler;
        this.bufferPool = bufferPool;
        this.textCodec = textCodec;
        this.tokenProvider = tokenProvider;
        this.validator = validator;
        this.retrier = retrier;
    }

}
