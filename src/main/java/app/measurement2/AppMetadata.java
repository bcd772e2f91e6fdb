/*
 * Keeps the mutable per-app record for one app id inside a measurement context, along with a
 * change flag a caller can read to see whether anything moved. Every method runs the context's
 * thread-guard initialization check and thread check, so reads and writes stay on that one thread.
 * Setters compare the new value with the stored one and OR the result into hasPendingChanges, so
 * within this class the flag only ever rises. Fields are public, and a direct field write skips
 * both the thread check and the flag.
 */
package app.measurement2;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class AppMetadata
{
    public final MeasurementContext measurement;
    public final String appId;
    /**
     * Becomes true when a setter stores a value different from the current one, and on every
     * incrementBundleIndex. Once true, later equal writes leave it true.
     */
    public boolean hasPendingChanges;
    public String appInstanceId;
    public String gmpAppId;
    public String firebaseInstanceId;
    public String adWordsId;
    /**
     * Time and count fields are plain longs that default to 0, so a value that was never set reads
     * as 0.
     */
    public long firstOpenTime;
    public long lastSessionTime;
    public long appLaunchCount;
    public String packageName;
    public String lastBundleId;
    public long lastTimestamp;
    public long lastTrackTime;
    public long lastLogTime;
    public long lastRequestTime;
    public long lastAdsTime;
    public long sessionStartTime;
    public boolean attributionEnabled;
    /**
     * Either null or a copy made in setEventList, never the caller's own list object.
     */
    public ArrayList<String> eventList;
    public long bundleIndex;
    public String appVersion;
    public long sessionId;
    public long sessionLength;
    public long sessionInterval;
    public long currentSessionCount;
    public String lastPageUrl;
    public boolean trackingEnabled;
    public boolean debugEnabled;
    public long requestDelay;
    public String consentString;
    /**
     * Boxed, so it can also hold null. No method in this class reads or writes it.
     */
    public Boolean measurementEnabled;
    public long lastEventTime;
    public long installTime;

    /**
     * Requires a non-null context and a non-empty app id. It must itself run on the guarded
     * thread, since it ends with the same thread check every accessor makes.
     */
    public AppMetadata(MeasurementContext measurement, String appId)
    {
        Preconditions.checkNotNull(measurement);
        Preconditions.checkNotEmpty(appId);

        this.measurement = measurement;
        this.appId = appId;

        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
    }

    /**
     * Replaces the list only when ObjectUtils.areEqual reports a difference. On a change it raises
     * the flag and stores a fresh ArrayList copy, so later edits to the caller's list don't reach
     * this record. A differing null argument stores null.
     */
    public final void setEventList(final List<String> l)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        if (!ObjectUtils.areEqual(this.eventList, l)) {
            this.hasPendingChanges = true;
            this.eventList = ((l == null) ? null : new ArrayList<String>(l));
        }
    }

    public final void setSessionId(final long sessionId)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        // The |= keeps an earlier change visible. With 5 stored and the flag already true,
        // setSessionId(5) leaves the flag true rather than clearing it. With the flag false,
        // setSessionId(6) raises it.
        this.hasPendingChanges |= this.sessionId != sessionId;
        this.sessionId = sessionId;
    }

    public final void setLastEventTime(final long lastEventTime)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastEventTime != lastEventTime;
        this.lastEventTime = lastEventTime;
    }

    /**
     * Reads go through the same initialization and thread checks as the setters.
     */
    public final boolean isTrackingEnabled()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.trackingEnabled;
    }

    public final boolean isDebugEnabled()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.debugEnabled;
    }

    public final long getAppLaunchCount()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.appLaunchCount;
    }

    public final long getSessionStartTime()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.sessionStartTime;
    }

    public final String getConsentString() {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.consentString;
    }

    /**
     * Returns the stored bundle id and clears it in one step. A second call with no
     * setLastBundleId in between returns null.
     */
    public final String consumeLastBundleId()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        final String lastBundleId = this.lastBundleId;
        // Clearing goes through the setter rather than a field write, so the clear is
        // change-tracked like any other write.
        this.setLastBundleId(null);
        return lastBundleId;
    }

    /**
     * appId is final and assigned once in the constructor, yet reading it still passes the thread
     * checks.
     */
    public final String getAppId()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.appId;
    }

    public final String getPackageName()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.packageName;
    }

    public final String getAppInstanceId()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.appInstanceId;
    }

    public final String getFirebaseInstanceId() {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.firebaseInstanceId;
    }

    public final String getAppVersion()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        return this.appVersion;
    }

    /**
     * Advances the index by one and always raises the flag. The sum is taken in a long so it can
     * be tested against Integer.MAX_VALUE. From 2147483647 the next value, 2147483648, exceeds it,
     * so a warning with the masked app id is logged and the index restarts at 0. From 41 it simply
     * becomes 42.
     */
    public final void incrementBundleIndex()
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        long bundleIndex = 1L + this.bundleIndex;
        if (bundleIndex > Integer.MAX_VALUE) {
            MeasurementContext.checkInitialized(measurement.logger);
            measurement.logger.warn.log(Logger2.maskAppId(this.appId), "Bundle index overflow. appId");
            bundleIndex = 0L;
        }
        this.hasPendingChanges = true;
        this.bundleIndex = bundleIndex;
    }

    public final void setConsentString(String s) {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        // Empty and null are both stored as null. Setting "" over a stored null therefore counts
        // as no change and leaves the flag as it was.
        if (true == TextUtils.isEmpty(s))
            s = null;
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.consentString, s);
        this.consentString = s;
    }

    /**
     * Unlike setConsentString and setAppVersion, this and the other String setters compare the
     * argument as given, without turning "" into null.
     */
    public final void setPackageName(final String packageName)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.packageName, packageName);
        this.packageName = packageName;
    }

    public final void setAdWordsId(final String adWordsId)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.adWordsId, adWordsId);
        this.adWordsId = adWordsId;
    }

    public final void setAppInstanceId(final String appInstanceId)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.appInstanceId, appInstanceId);
        this.appInstanceId = appInstanceId;
    }

    /**
     * No bound or ordering check is applied here; a lower count is stored as readily as a higher
     * one.
     */
    public final void setAppLaunchCount(final long appLaunchCount)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.appLaunchCount != appLaunchCount;
        this.appLaunchCount = appLaunchCount;
    }

    public final void setLastTimestamp(final long lastTimestamp)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastTimestamp != lastTimestamp;
        this.lastTimestamp = lastTimestamp;
    }

    public final void setInstallTime(final long installTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.installTime != installTime;
        this.installTime = installTime;
    }

    public final void setLastLogTime(final long lastLogTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastLogTime != lastLogTime;
        this.lastLogTime = lastLogTime;
    }

    public final void setFirstOpenTime(final long firstOpenTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.firstOpenTime != firstOpenTime;
        this.firstOpenTime = firstOpenTime;
    }

    public final void setRequestDelay(final long requestDelay)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.requestDelay != requestDelay;
        this.requestDelay = requestDelay;
    }

    public final void setCurrentSessionCount(final long currentSessionCount)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.currentSessionCount != currentSessionCount;
        this.currentSessionCount = currentSessionCount;
    }

    public final void setLastRequestTime(final long lastRequestTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastRequestTime != lastRequestTime;
        this.lastRequestTime = lastRequestTime;
    }

    public final void setSessionInterval(final long sessionInterval)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.sessionInterval != sessionInterval;
        this.sessionInterval = sessionInterval;
    }

    public final void setSessionStartTime(final long sessionStartTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.sessionStartTime != sessionStartTime;
        this.sessionStartTime = sessionStartTime;
    }

    public final void setLastTrackTime(final long lastTrackTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastTrackTime != lastTrackTime;
        this.lastTrackTime = lastTrackTime;
    }

    public final void setFirebaseInstanceId(final String firebaseInstanceId)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.firebaseInstanceId, firebaseInstanceId);
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public final void setAppVersion(String appVersion)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        // Same normalization as setConsentString: an empty version is compared and stored as null.
        if (true == TextUtils.isEmpty(appVersion))
            appVersion = null;
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.appVersion, appVersion);
        this.appVersion = appVersion;
    }

    public final void setSessionLength(final long sessionLength)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.sessionLength != sessionLength;
        this.sessionLength = sessionLength;
    }

    public final void setLastBundleId(final String lastBundleId)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= !ObjectUtils.areEqual(this.lastBundleId, lastBundleId);
        this.lastBundleId = lastBundleId;
    }

    public final void setLastSessionTime(final long lastSessionTime)
    {
        MeasurementContext.checkInitialized(this.measurement.threadGuard);
        this.measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastSessionTime != lastSessionTime;
        this.lastSessionTime = lastSessionTime;
    }

    public final void setBundleIndex(final long bundleIndex)
    {
        // Negative indices are refused with IllegalArgumentException before any thread check runs.
        // Values above Integer.MAX_VALUE are accepted here, although incrementBundleIndex never
        // produces them.
        Preconditions.checkArgument(bundleIndex >= 0L);
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.bundleIndex != bundleIndex;
        this.bundleIndex = bundleIndex;
    }

    public final void setLastAdsTime(final long lastAdsTime)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        this.hasPendingChanges |= this.lastAdsTime != lastAdsTime;
        this.lastAdsTime = lastAdsTime;
    }

    public final void setAttributionEnabled(final boolean attributionEnabled)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        this.hasPendingChanges |= (this.attributionEnabled != attributionEnabled);
        this.attributionEnabled = attributionEnabled;
    }

    public final void setGmpAppId(final String gmpAppId)
    {
        MeasurementContext.checkInitialized(measurement.threadGuard);
        measurement.threadGuard.checkThread();
        hasPendingChanges |= !ObjectUtils.areEqual(this.gmpAppId, gmpAppId);
        this.gmpAppId = gmpAppId;
    }
}
