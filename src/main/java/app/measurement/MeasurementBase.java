/*
 * Abstract base that adds typed value getters and a user-property lookup without origin or name on
 * top of AppMeasurementApi; MeasurementWrapper implements them over a delegate.
 */
package app.measurement;

import app.measurement2.AppMeasurementApi;

import java.util.Map;

public abstract class MeasurementBase implements AppMeasurementApi {
    public abstract Boolean getBooleanValue();

    public abstract Double getDoubleValue();

    public abstract Integer getIntegerValue();

    public abstract Long getLongValue();

    public abstract String getStringValue();

    public abstract Map getUserProperties(boolean includeInternal);
}
