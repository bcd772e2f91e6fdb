/*
 * Declares the operations of the remote measurement service as an IInterface so they can be called
 * across a binder. MeasurementServiceProxy implements each one by writing the arguments into a
 * Parcel in parameter order and sending a numbered transaction. Most operations end with a
 * ConditionalUserProperty; getUserAttributes, getEventBundleBytes, getConditionalPropertiesForApp
 * and recordEventTime do not. List-returning calls come back as typed lists that the proxy reads
 * from the reply.
 */
package app.measurement2;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public interface MeasurementService extends IInterface {
    List getUserAttributes(String packageName, String origin, String prefix, boolean includeAll);

    ArrayList fetchUserAttributes(ConditionalUserProperty conditionalUserProperty, boolean includeAll);

    void setConditionalProperty(MeasurementContext measurementContext, ConditionalUserProperty conditionalUserProperty);

    void resetData(ConditionalUserProperty conditionalUserProperty);

    String getAppInstanceId(ConditionalUserProperty conditionalUserProperty);

    void beginSession(ConditionalUserProperty conditionalUserProperty);

    void endSession(ConditionalUserProperty conditionalUserProperty);

    void uploadBatch(ConditionalUserProperty conditionalUserProperty);

    List getConditionalProperties(String origin, String prefix, ConditionalUserProperty conditionalUserProperty);

    void logEvent(ListItemInputListItemBinding event, ConditionalUserProperty conditionalUserProperty);

    List getUserAttributesFiltered(String origin, String prefix, boolean includeAll, ConditionalUserProperty conditionalUserProperty);

    /**
     * Returns raw bytes from the reply instead of a parcelable list.
     */
    byte[] getEventBundleBytes(ListItemInputListItemBinding event, String value);

    void setBundleParams(Bundle bundle, ConditionalUserProperty conditionalUserProperty);

    List getConditionalPropertiesForApp(String packageName, String eventName, String conditionalUserPropertyName);

    /**
     * The only operation whose first argument is a long; the proxy writes it before the three
     * strings.
     */
    void recordEventTime(long time, String timeToCheck, String packageName, String checkTimeSpecifier);

    void setUserAttribute(UserAttribute userAttribute, ConditionalUserProperty conditionalUserProperty);
}
