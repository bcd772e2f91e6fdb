/*
 * Client stub for MeasurementService over an IBinder. Each method obtains a Parcel from BaseProxy,
 * writes its arguments in a fixed order and sends them under its own transaction code. Methods
 * that return data call transactWithReply, read the result with a Parcelable CREATOR, readString
 * or createByteArray, and recycle the reply. Void methods call transactWithoutReply and read
 * nothing back. The write order and the codes have to match what the service side reads, or fields
 * are read into the wrong slots.
 */
package app.measurement2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.binder.BaseProxy;

import com.google.android.gms.internal.measurement.y_2;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends BaseProxy implements MeasurementService {

    public MeasurementServiceProxy(IBinder iBinder) {
        // Hands BaseProxy the binder and the descriptor string that names the remote interface,
        // together with 4.
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService", 4);
    }

    @Override
    public final List getUserAttributes(String packageName, String origin, String prefix, boolean includeAll) {
        Parcel data = obtainParcel();
        // The first argument is not sent; null goes in its place.
        data.writeString(null);
        data.writeString(origin);
        data.writeString(prefix);
        ClassLoader classLoader = y_2.a;
        // Parcel has no plain boolean write here, so the flag goes as an int: 1 for true, 0 for
        // false.
        data.writeInt(includeAll ? 1 : 0);
        // Sent as code 15; the reply holds a typed list that is rebuilt through
        // UserAttribute.CREATOR.
        Parcel reply = transactWithReply(15, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserAttribute.CREATOR);
        // The list is fully built before recycle, so returning it after the reply is released is
        // fine.
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final ArrayList fetchUserAttributes(ConditionalUserProperty property, boolean includeAll) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        data.writeInt(includeAll ? 1 : 0);
        // Code 7 is the property-first variant: the property comes before the boolean, and no
        // strings are sent.
        Parcel reply = transactWithReply(7, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserAttribute.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void setConditionalProperty(MeasurementContext context, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, context);
        y_2.c(data, property);
        // Two parcelables in a fixed order, context then property; nothing is read back.
        transactWithoutReply(12, data);
    }

    @Override
    public final void resetData(ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        transactWithoutReply(18, data);
    }

    @Override
    public final String getAppInstanceId(ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        Parcel reply = transactWithReply(11, data);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void beginSession(ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        transactWithoutReply(4, data);
    }

    @Override
    public final void endSession(ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        transactWithoutReply(20, data);
    }

    @Override
    public final void uploadBatch(ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, property);
        transactWithoutReply(6, data);
    }

    @Override
    public final List getConditionalProperties(String origin, String prefix, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        data.writeString(origin);
        data.writeString(prefix);
        y_2.c(data, property);
        Parcel reply = transactWithReply(16, data);
        // The reply is read as MeasurementContext, the same type that setConditionalProperty
        // sends.
        ArrayList createTypedArrayList = reply.createTypedArrayList(MeasurementContext.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void logEvent(ListItemInputListItemBinding event, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, event);
        y_2.c(data, property);
        transactWithoutReply(1, data);
    }

    @Override
    public final List getUserAttributesFiltered(String origin, String prefix, boolean includeAll, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        data.writeString(origin);
        data.writeString(prefix);
        ClassLoader classLoader = y_2.a;
        // The boolean is written before the property, matching the parameter order; the call is
        // sent as code 14, not 15.
        data.writeInt(includeAll ? 1 : 0);
        y_2.c(data, property);
        Parcel reply = transactWithReply(14, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserAttribute.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final byte[] getEventBundleBytes(ListItemInputListItemBinding event, String value) {
        Parcel data = obtainParcel();
        y_2.c(data, event);
        data.writeString(value);
        Parcel reply = transactWithReply(9, data);
        // createByteArray reads a length-prefixed array, and a negative length gives null, so
        // callers may receive null.
        byte[] createByteArray = reply.createByteArray();
        reply.recycle();
        return createByteArray;
    }

    @Override
    public final void setBundleParams(Bundle bundle, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, bundle);
        y_2.c(data, property);
        transactWithoutReply(19, data);
    }

    @Override
    public final List getConditionalPropertiesForApp(String packageName, String eventName, String conditionalUserPropertyName) {
        Parcel data = obtainParcel();
        // The package name is not sent; null goes in its place.
        data.writeString(null);
        data.writeString(eventName);
        data.writeString(conditionalUserPropertyName);
        Parcel reply = transactWithReply(17, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(MeasurementContext.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void recordEventTime(long time, String timeToCheck, String packageName, String checkTimeSpecifier) {
        Parcel data = obtainParcel();
        // Written as long, string, string, string; for example, time followed by the three names
        // in declaration order.
        data.writeLong(time);
        data.writeString(timeToCheck);
        data.writeString(packageName);
        data.writeString(checkTimeSpecifier);
        transactWithoutReply(10, data);
    }

    @Override
    public final void setUserAttribute(UserAttribute userAttribute, ConditionalUserProperty property) {
        Parcel data = obtainParcel();
        y_2.c(data, userAttribute);
        y_2.c(data, property);
        // Code 2 sends a UserAttribute followed by the property, with no reply.
        transactWithoutReply(2, data);
    }
}
