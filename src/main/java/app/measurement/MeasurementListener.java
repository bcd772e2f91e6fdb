/*
 * Adds no members, so it is a MeasurementCallback under this package's name.
 */
package app.measurement;

import app.measurement2.MeasurementCallback;

public interface MeasurementListener extends MeasurementCallback {
}
