/*
 * Adds no members, so it is an EventListener under this package's name.
 */
package app.measurement;

import app.measurement2.EventListener;

public interface ConditionListener extends EventListener {
}
