/*
 * Immutable value carrying one conditional user property: its app, name, trigger and timeout event
 * names, timing values, flags, consent and an event list, written into a Parcel. The first
 * constructor builds a fresh instance, checking the app id and forcing timeTriggered to 0 and
 * triggerValue to null. The second copies every value as given, including those two. writeToParcel
 * frames all fields between beginHeader and endHeader, tagging each with its own id.
 */
package app.measurement2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

import parcel.ParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class ConditionalUserProperty extends AbstractSafeParcelable
{
    /**
     * Entry point the Parcelable contract requires for rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<ConditionalUserProperty> CREATOR = new ParcelableCreator(4);
    public final String appId;
    public final String origin;
    public final String name;
    public final long creationTime;
    public final String triggerEventName;
    public final long timeToLive;
    public final long timeoutDuration;
    public final String expiredEventName;
    public final boolean active;
    public final boolean timeoutEnabled;
    public final String eventParams;
    public final long timeTriggered;
    public final long triggerTime;
    public final int priority;
    public final boolean triggered;
    public final boolean pendingTrigger;
    public final String valueType;
    /**
     * Boxed so it can be null; writeToParcel then emits no entry for it.
     */
    public final Boolean consent;
    public final long eventTimestamp;
    public final List events;
    public final String triggerValue;
    public final String timeoutEvent;
    public final String triggeredEvent;
    public final String sourceName;
    public final boolean debugMode;
    public final long timestampMicros;

    /**
     * Builds a new property. It rejects an empty app id, turns an empty origin into null, and
     * starts with timeTriggered 0 and triggerValue null whatever the caller wants. The argument
     * order differs from the other constructor: here timeToLive is fourth and creationTime sixth,
     * while there creationTime is fifth and timeToLive tenth, so argument lists can't be moved
     * between them unchanged.
     */
    public ConditionalUserProperty(final String appId, final String origin, final String name, final long timeToLive, final String triggerEventName, final long creationTime, final long timeoutDuration, final String expiredEventName, final boolean active, final boolean timeoutEnabled, final String eventParams, final long triggerTime, final int priority, final boolean triggered, final boolean pendingTrigger, final String valueType, final Boolean consent, final long eventTimestamp, final List events, final String timeoutEvent, final String triggeredEvent, final String sourceName, final boolean debugMode, final long timestampMicros)
    {
        Preconditions.checkNotEmpty(appId);
        this.appId = appId;
        this.origin = (TextUtils.isEmpty(origin) ? null : origin);
        this.name = name;
        this.timeToLive = timeToLive;
        this.triggerEventName = triggerEventName;
        this.creationTime = creationTime;
        this.timeoutDuration = timeoutDuration;
        this.expiredEventName = expiredEventName;
        this.active = active;
        this.timeoutEnabled = timeoutEnabled;
        this.eventParams = eventParams;
        this.timeTriggered = 0L;
        this.triggerTime = triggerTime;
        this.priority = priority;
        this.triggered = triggered;
        this.pendingTrigger = pendingTrigger;
        this.valueType = valueType;
        this.consent = consent;
        this.eventTimestamp = eventTimestamp;
        this.events = events;
        this.triggerValue = null;
        this.timeoutEvent = timeoutEvent;
        this.triggeredEvent = triggeredEvent;
        this.sourceName = sourceName;
        this.debugMode = debugMode;
        this.timestampMicros = timestampMicros;
    }

    /**
     * Assigns every argument unchanged, with no app id check and no origin normalization, and
     * takes the event list as an ArrayList.
     */
    public ConditionalUserProperty(final String appId, final String origin, final String name, final String triggerEventName, final long creationTime, final long timeoutDuration, final String expiredEventName, final boolean active, final boolean timeoutEnabled, final long timeToLive, final String eventParams, final long timeTriggered, final long triggerTime, final int priority, final boolean triggered, final boolean pendingTrigger, final String valueType, final Boolean consent, final long eventTimestamp, final ArrayList events, final String triggerValue, final String timeoutEvent, final String triggeredEvent, final String sourceName, final boolean debugMode, final long timestampMicros) {
        this.appId = appId;
        this.origin = origin;
        this.name = name;
        this.creationTime = creationTime;
        this.triggerEventName = triggerEventName;
        this.timeToLive = timeToLive;
        this.timeoutDuration = timeoutDuration;
        this.expiredEventName = expiredEventName;
        this.active = active;
        this.timeoutEnabled = timeoutEnabled;
        this.eventParams = eventParams;
        this.timeTriggered = timeTriggered;
        this.triggerTime = triggerTime;
        this.priority = priority;
        this.triggered = triggered;
        this.pendingTrigger = pendingTrigger;
        this.valueType = valueType;
        this.consent = consent;
        this.eventTimestamp = eventTimestamp;
        this.events = events;
        this.triggerValue = triggerValue;
        this.timeoutEvent = timeoutEvent;
        this.triggeredEvent = triggeredEvent;
        this.sourceName = sourceName;
        this.debugMode = debugMode;
        this.timestampMicros = timestampMicros;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // The value beginHeader returns is what endHeader needs to close the block, so every field
        // write must fall between the two calls.
        final int beginHeader = ParcelWriter.beginHeader(20293, dest);
        ParcelWriter.writeString(dest, 2, this.appId);
        ParcelWriter.writeString(dest, 3, this.origin);
        ParcelWriter.writeString(dest, 4, this.name);
        ParcelWriter.writeString(dest, 5, this.triggerEventName);
        // Each fixed-size entry states its id and payload size in bytes: 8 for each long, 4 for
        // each int or boolean. The raw value of matching width must follow immediately.
        ParcelWriter.writeFixedHeader(dest, 6, 8);
        dest.writeLong(this.creationTime);
        ParcelWriter.writeFixedHeader(dest, 7, 8);
        dest.writeLong(this.timeoutDuration);
        ParcelWriter.writeString(dest, 8, this.expiredEventName);
        ParcelWriter.writeFixedHeader(dest, 9, 4);
        // Booleans are written as the ints 1 or 0.
        dest.writeInt((this.active ? 1 : 0));
        ParcelWriter.writeFixedHeader(dest, 10, 4);
        dest.writeInt((this.timeoutEnabled ? 1 : 0));
        ParcelWriter.writeFixedHeader(dest, 11, 8);
        dest.writeLong(this.timeToLive);
        ParcelWriter.writeString(dest, 12, this.eventParams);
        ParcelWriter.writeFixedHeader(dest, 13, 8);
        dest.writeLong(this.timeTriggered);
        ParcelWriter.writeFixedHeader(dest, 14, 8);
        dest.writeLong(this.triggerTime);
        ParcelWriter.writeFixedHeader(dest, 15, 4);
        dest.writeInt(this.priority);
        ParcelWriter.writeFixedHeader(dest, 16, 4);
        dest.writeInt((this.triggered ? 1 : 0));
        // Ids jump from 16 to 18 here and later from 19 to 21, so nothing is written under 17 or
        // 20.
        ParcelWriter.writeFixedHeader(dest, 18, 4);
        dest.writeInt((this.pendingTrigger ? 1 : 0));
        ParcelWriter.writeString(dest, 19, this.valueType);
        final Boolean consent = this.consent;
        // A null consent writes nothing at all, not even a header. The string fields, by contrast,
        // are always handed to ParcelWriter.
        if (consent != null) {
            ParcelWriter.writeFixedHeader(dest, 21, 4);
            dest.writeInt((consent ? 1 : 0));
        }
        ParcelWriter.writeFixedHeader(dest, 22, 8);
        dest.writeLong(this.eventTimestamp);
        ParcelWriter.writeTypedList(dest, 23, this.events);
        ParcelWriter.writeString(dest, 24, this.triggerValue);
        ParcelWriter.writeString(dest, 25, this.timeoutEvent);
        ParcelWriter.writeString(dest, 26, this.triggeredEvent);
        ParcelWriter.writeString(dest, 27, this.sourceName);
        ParcelWriter.writeFixedHeader(dest, 28, 4);
        dest.writeInt((this.debugMode ? 1 : 0));
        ParcelWriter.writeFixedHeader(dest, 29, 8);
        dest.writeLong(this.timestampMicros);
        ParcelWriter.endHeader(beginHeader, dest);
    }
}
