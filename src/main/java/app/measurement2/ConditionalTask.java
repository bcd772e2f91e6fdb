/*
 * Wraps one of two deferred actions in a Runnable so it can be queued and run later. Kind 0
 * applies consent settings to a ConsentTracker and stores them; when the
 * consent-change-notification flag is on, it also reports the change between the first and second
 * settings. Kind 1 hands a start and an end TransitionState to a TransitionTracker. Each
 * constructor fixes kind, and run casts target, first and second back to the types that
 * constructor accepted.
 */
package app.measurement2;

import com.google.android.gms.internal.measurement.r4_2;

public final class ConditionalTask implements Runnable {
    /**
     * Set to 0 by the consent constructor and to 1 by the transition constructor; run picks the
     * branch from this value alone.
     */
    public final int kind;
    public final GuardedComponent target;
    public final Object first;
    public final long timestamp;
    public final boolean enabled;
    public final Object second;

    public ConditionalTask(ConsentTracker target, ConsentSettings first, long timestamp, boolean enabled, ConsentSettings second) {
        this.kind = 0;
        this.target = target;
        this.first = first;
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.second = second;
    }

    public ConditionalTask(TransitionTracker target, TransitionState first, TransitionState second, long timestamp, boolean enabled) {
        this.kind = 1;
        this.target = target;
        this.first = first;
        this.second = second;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                ConsentTracker owner = (ConsentTracker) target;
                ConsentSettings message = (ConsentSettings) first;
                owner.applyConsent(message);
                boolean isEnabled = enabled;
                // The consent branch passes false in the fourth position, while DeferredTask
                // passes true, and it stores only after applyConsent has updated the tracker.
                ConsentTracker.storeConsent(owner, message, timestamp, false, isEnabled);
                r4_2.b();
                if (((MeasurementRuntime) owner.runtime).config.isFlagEnabled(null, MeasurementFlags.CONSENT_CHANGE_NOTIFICATIONS)) {
                    ConsentTracker.notifyConsentChange(owner, message, (ConsentSettings) second);
                }
            }
            // This is default rather than case 1, so any kind other than 0 runs as a transition;
            // the arrow form means the consent case never falls into it.
            default -> {
                TransitionTracker service = (TransitionTracker) target;
                TransitionState start = (TransitionState) first;
                TransitionState end = (TransitionState) second;
                boolean isEnabled = enabled;
                service.handleTransition(start, end, timestamp, isEnabled, null);
            }
        }
    }

}
