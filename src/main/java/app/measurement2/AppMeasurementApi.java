/*
 * Declares the measurement calls a client can make: logging events, with or without an explicit
 * timestamp; reading, filtering and deleting user properties; setting default event parameters and
 * the user identifier; adding and removing event listeners; and reading screen, app and identifier
 * values. Both property queries narrow their results by origin and name prefix.
 */
package app.measurement2;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementApi {
    void deleteUserProperty(String name);

    List getConditionalUserProperties(String origin, String namePrefix);

    Map getUserProperties(String origin, String namePrefix, boolean includeInternal);

    void logEventAtTime(String origin, String name, Bundle params, long timestamp);

    void setDefaultEventParameters(Bundle params);

    void logEvent(String origin, String name, Bundle params);

    String getCurrentScreenClass();

    void setUserIdentifier(String id);

    void addEventListener(EventListener listener);

    String getCurrentScreenId();

    void logAppEvent(String origin, String name, Bundle params);

    void removeEventListener(EventInterceptor listener);

    void registerListener(EventListener listener);

    int getMaxUserProperties(String app_available_at);

    long generateEventId();

    Object getAttributeByIndex(int idx);

    String getGmpAppId();

    String getAppName();
}
