/*
 * Wraps an AppMeasurementApi and forwards each call to it unchanged, so callers get the
 * MeasurementBase type over any implementation. The base class's typed getters are built on the
 * delegate's getAttributeByIndex, each reading a fixed index and casting the result. The
 * one-argument getUserProperties fills in the delegate's three-argument form. The wrapper holds no
 * state beyond the delegate, so any rules on call order are the delegate's.
 */
package app.measurement;

import app.measurement2.AppMeasurementApi;
import app.measurement2.EventListener;
import app.measurement2.MeasurementCallback;

import android.os.Bundle;

import com.google.android.gms.common.internal.G_2;

import java.util.List;
import java.util.Map;

public final class MeasurementWrapper extends MeasurementBase {
    /**
     * Set once in the constructor; every method reads it and nothing else, so the wrapper's
     * behaviour is entirely the delegate's.
     */
    public final AppMeasurementApi delegate;

    public MeasurementWrapper(AppMeasurementApi appMeasurementApi) {
        G_2.i(appMeasurementApi);
        this.delegate = appMeasurementApi;
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void addEventListener(EventListener eventListener) {
        this.delegate.addEventListener(eventListener);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void deleteUserProperty(String name) {
        this.delegate.deleteUserProperty(name);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final long generateEventId() {
        return this.delegate.generateEventId();
    }

    @Override // app.measurement.MeasurementBase
    public final Boolean getBooleanValue() {
        // Index 4 holds the Boolean; the cast throws ClassCastException if the delegate returns
        // another type there, while null passes through as null.
        return (Boolean) this.delegate.getAttributeByIndex(4);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final List getConditionalUserProperties(String origin, String name) {
        return this.delegate.getConditionalUserProperties(origin, name);
    }

    @Override // app.measurement.MeasurementBase
    public final Double getDoubleValue() {
        // Index 2 is read as Double, under the same cast rule as the other typed getters.
        return (Double) this.delegate.getAttributeByIndex(2);
    }

    @Override // app.measurement.MeasurementBase
    public final Integer getIntegerValue() {
        // Index 3 is read as Integer.
        return (Integer) this.delegate.getAttributeByIndex(3);
    }

    @Override // app.measurement.MeasurementBase
    public final Long getLongValue() {
        // Index 1 is read as Long.
        return (Long) this.delegate.getAttributeByIndex(1);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final int getMaxUserProperties(String origin) {
        return this.delegate.getMaxUserProperties(origin);
    }

    @Override // app.measurement.MeasurementBase
    public final String getStringValue() {
        // Index 0 is read as String, so indices 0 to 4 map to String, Long, Double, Integer and
        // Boolean in that order.
        return (String) this.delegate.getAttributeByIndex(0);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final Map getUserProperties(String origin, String name, boolean includeInternal) {
        return this.delegate.getUserProperties(origin, name, includeInternal);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void logEvent(String origin, String name, Bundle params) {
        this.delegate.logEvent(origin, name, params);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void logEventAtTime(String origin, String name, Bundle params, long timestamp) {
        this.delegate.logEventAtTime(origin, name, params, timestamp);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void removeEventListener(MeasurementCallback callback) {
        this.delegate.removeEventListener(callback);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void setConditionalUserProperty(Bundle bundle) {
        this.delegate.setConditionalUserProperty(bundle);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void setUserIdentifier(String id) {
        this.delegate.setUserIdentifier(id);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void registerListener(EventListener eventListener) {
        this.delegate.registerListener(eventListener);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final String getAppName() {
        return this.delegate.getAppName();
    }

    @Override // app.measurement2.AppMeasurementApi
    public final String getCurrentScreenId() {
        return this.delegate.getCurrentScreenId();
    }

    @Override // app.measurement2.AppMeasurementApi
    public final String getCurrentScreenClass() {
        return this.delegate.getCurrentScreenClass();
    }

    @Override // app.measurement2.AppMeasurementApi
    public final String getGmpAppId() {
        return this.delegate.getGmpAppId();
    }

    @Override // app.measurement2.AppMeasurementApi
    public final Object getAttributeByIndex(int index) {
        // Raw access to the same slots the typed getters use, with no cast, so any index the
        // caller gives goes straight to the delegate.
        return this.delegate.getAttributeByIndex(index);
    }

    @Override // app.measurement.MeasurementBase
    public final Map getUserProperties(boolean includeInternal) {
        // Passes null for both origin and name, leaving their meaning to the delegate; only
        // includeInternal comes from the caller.
        return this.delegate.getUserProperties(null, null, includeInternal);
    }

    @Override // app.measurement2.AppMeasurementApi
    public final void deleteConditionalUserProperty(String origin, String name, Bundle params) {
        this.delegate.deleteConditionalUserProperty(origin, name, params);
    }
}
