/*
 * Gives callers a logger, readiness and session checks that forward to a second
 * CrashlyticsDelegate held in an atomic reference when one is present, and answer with defaults
 * while it is empty. Opening a session is not forwarded directly: the request is wrapped in a task
 * and registered with the Dependency passed to the constructor.
 */
package app.crashlytics;

import tasks.OpenSessionTask;

import text.MessageFormatter;

import deferred.Dependency;

import app.dispatch.MultiDispatcher;

import app.util.SessionCallback;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class CrashlyticsDelegate {
    /**
     * Returned by getLogger while no delegate is present; it is an ordinary CrashlyticsLogger, so
     * warnings and INFO-level output still reach Log.
     */
    public static final CrashlyticsLogger NO_OP_LOGGER = new CrashlyticsLogger();

    public final Dependency dependency;
    public final AtomicReference delegate = new AtomicReference<>(null);

    public CrashlyticsDelegate(Dependency dependency) {
        this.dependency = dependency;
        dependency.register(new MultiDispatcher(this, 5));
    }

    public CrashlyticsLogger getLogger(String name) {
        CrashlyticsDelegate delegate = (CrashlyticsDelegate) this.delegate.get();
        return delegate == null ? NO_OP_LOGGER : delegate.getLogger(name);
    }

    public boolean isReady() {
        CrashlyticsDelegate delegate = (CrashlyticsDelegate) this.delegate.get();
        return delegate != null && delegate.isReady();
    }

    public boolean hasSession(String name) {
        CrashlyticsDelegate delegate = (CrashlyticsDelegate) this.delegate.get();
        return delegate != null && delegate.hasSession(name);
    }

    public void openSession(String sessionId, long creationTimestamp, SessionCallback callback) {
        String message = MessageFormatter.concat("Deferring native open session: ", sessionId);
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null);
        }

        // Each call registers a new task, so two calls with the same sessionId register two tasks.
        OpenSessionTask task = new OpenSessionTask(sessionId, creationTimestamp, callback);
        dependency.register(task);
    }
}
