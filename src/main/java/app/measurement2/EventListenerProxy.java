/*
 * Adapts EventListener callbacks to a remote listener, passing each event straight through. A
 * RemoteException is not rethrown: it is logged as a warning through the service's measurement
 * context, or dropped silently when that context is null.
 */
package app.measurement2;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.N_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class EventListenerProxy implements EventListener {
    public final AppMeasurementDynamiteService service;
    public final N_2 listener;

    public EventListenerProxy(final AppMeasurementDynamiteService service, final N_2 listener)
    {
        this.service  = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp)
    {
        try {
            this.listener.r0(origin, name, params, timestamp);
        }
        catch (RemoteException e) {
            final MeasurementContext measurement = this.service.c;
            if (measurement != null) {
                MeasurementContext.checkInitialized(measurement.logger);
                measurement.logger.warn.log(e, "Event listener threw exception");
            }
        }
    }
}
