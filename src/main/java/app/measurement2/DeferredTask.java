/*
 * Runs a consent update later as a Runnable. It applies message to the owner ConsentTracker,
 * records startTime, and stores the consent at endTime with the fourth argument true. When the
 * consent-change-notification flag is on, it reports the change between message and fallback. The
 * steps match ConditionalTask's consent case, with the extra recordTimestamp step before the
 * store.
 */
package app.measurement2;

import com.google.android.gms.internal.measurement.r4_2;

public final class DeferredTask implements Runnable {

    public final ConsentTracker owner;

    public final ConsentSettings message;

    public final long startTime;

    public final long endTime;

    public final boolean force;

    public final ConsentSettings fallback;

    public DeferredTask(ConsentTracker owner, ConsentSettings message, long startTime, long endTime, boolean force, ConsentSettings fallback) {
        this.owner = owner;
        this.message = message;
        this.startTime = startTime;
        this.endTime = endTime;
        this.force = force;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        ConsentTracker target = owner;
        ConsentSettings message = this.message;
        target.applyConsent(message);
        // startTime is recorded before the store; the store itself is stamped with endTime.
        target.recordTimestamp(startTime, false);
        boolean forced = force;
        ConsentTracker.storeConsent(target, message, endTime, true, forced);
        r4_2.b();
        if (((MeasurementRuntime) target.runtime).config.isFlagEnabled(null, MeasurementFlags.CONSENT_CHANGE_NOTIFICATIONS)) {
            ConsentTracker.notifyConsentChange(target, message, fallback);
        }
    }
}
