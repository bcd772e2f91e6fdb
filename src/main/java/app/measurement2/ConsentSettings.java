/*
 * Holds one consent decision per ConsentType as a tri-state Boolean (true granted, false denied,
 * null unset), plus an int source. Instances come from a Bundle of "granted"/"denied" strings,
 * from the compact string toConsentString makes, or from combining two settings with merge or
 * fillMissing; none of these alters an existing instance. equals and hashCode encode each state as
 * 0 unset, 1 granted or 2 denied and include the source, so settings that differ only in source
 * are unequal.
 */
package app.measurement2;

import android.os.Bundle;

import java.util.EnumMap;

public final class ConsentSettings
{
    /**
     * Both types are unset, and the source is 100, the same source merge gives its results.
     */
    public final static ConsentSettings DEFAULT = new ConsentSettings(null, null,100);

    public final int source;

    public final EnumMap<ConsentType, Boolean> consent;

    public ConsentSettings(final Boolean isAdStorageGranted, final Boolean isAnalyticsGranted, final int source)
    {
        final EnumMap<ConsentType, Boolean> consentMap = new EnumMap<>(ConsentType.class);
        consentMap.put(ConsentType.AD_STORAGE, isAdStorageGranted);
        consentMap.put(ConsentType.ANALYTICS_STORAGE, isAnalyticsGranted);
        this.consent = consentMap;
        this.source = source;
    }

    /**
     * Copies into a new map, so later changes to the caller's map don't show here. A type absent
     * from the map reads as null through get, exactly like an explicit null.
     */
    public ConsentSettings(final EnumMap<ConsentType, Boolean> consentMap, final int source)
    {
        this.consent = new EnumMap<>(ConsentType.class);
        this.consent.putAll(consentMap);
        this.source = source;
    }

    public static ConsentSettings fromBundle(final int source, final Bundle b)
    {
        if (b == null)
            return new ConsentSettings(null, null, source);

        EnumMap<ConsentType, Boolean> consentMap = new EnumMap<ConsentType, Boolean>(ConsentType.class);
        for (ConsentType consentType: ConsentType.values())
        {
            Boolean value = null;
            // A missing key, or any value other than exactly "granted" or "denied" (case matters),
            // leaves the type unset.
            final String consentString = b.getString(consentType.value);
            if (consentString != null)
            {
                if (consentString.equals("granted"))
                    value = true;
                else if (consentString.equals("denied"))
                    value = false;
            }
            consentMap.put(consentType, value);
        }
        return new ConsentSettings(consentMap, source);
    }

    // One character per type after the two-character prefix: '1' granted, '0' denied, anything else unset
    public static ConsentSettings parse(final int source, final String consentString)
    {
        final EnumMap<ConsentType, Boolean> consentMap = new EnumMap<ConsentType, Boolean>(ConsentType.class);
        if (consentString != null)
        {
            int i = 0;
            for (ConsentType type : ConsentType.ALL_TYPES)
            {
                // Trace for "G110": AD_STORAGE reads index 2 ('1', granted) and ANALYTICS_STORAGE
                // reads index 3 ('0', denied). For "G1" both indices are past the end and both
                // types stay unset. The first two characters are never checked.
                final int v = i + 2;
                if (v < consentString.length())
                {
                    Boolean t = null;
                    switch (consentString.charAt(v))
                    {
                        case '0':
                            t = false;
                            break;
                        case '1':
                            t = true;
                            break;
                    }
                    consentMap.put(type, t);
                }
                i++;
            }
        }
        return new ConsentSettings(consentMap, source);
    }

    public final ConsentSettings merge(final ConsentSettings r)
    {
        EnumMap<ConsentType, Boolean> consentMap = new EnumMap<ConsentType, Boolean>(ConsentType.class);
        for (ConsentType type: ConsentType.values())
        {
            Boolean a = this.consent.get(type);
            Boolean b = r.consent.get(type);
            if (a == null)
                a = b;
            else if (b != null)
                a = a && b;
            consentMap.put(type, a);
        }
        return new ConsentSettings(consentMap, 100);
    }

    public final ConsentSettings fillMissing(final ConsentSettings l)
    {
        EnumMap<ConsentType, Boolean> consentMap = new EnumMap<ConsentType, Boolean>(ConsentType.class);
        for (ConsentType type : ConsentType.values())
        {
            Boolean a = this.consent.get(type);
            if (a == null)
                a = l.consent.get(type);
            consentMap.put(type, a);
        }
        return new ConsentSettings(consentMap, this.source);
    }

    public final String toConsentString()
    {
        final StringBuilder builder = new StringBuilder("G1");
        for (ConsentType type : ConsentType.ALL_TYPES)
        {
            final Boolean b = this.consent.get(type);
            builder.append(b == null ? '-' : (b ? '1' : '0'));
        }
        return builder.toString();
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (o instanceof ConsentSettings)
        {
            final ConsentSettings r = (ConsentSettings) o;
            for (ConsentType type : ConsentType.values())
            {
                int a = 0;
                final Boolean b1 = this.consent.get(type);
                if (b1 != null)
                    a = (!b1) ? 2 : 1;
                int b = 0;
                final Boolean b2 = r.consent.get(type);
                if (b2 != null)
                    b = (!b2) ? 2 : 1;
                if (a != b)
                    return false;
            }
            return this.source == r.source;
        }
        return false;
    }

    // An unset type counts as granted
    public final boolean isGranted(final ConsentType consentType)
    {
        final Boolean b = this.consent.get(consentType);
        return b == null || b;
    }

    public final boolean hasDenialChange(final ConsentSettings r, final ConsentType... allTypes)
    {
        for (ConsentType type : allTypes) {
            final Boolean b1 = this.consent.get(type);
            final Boolean b2 = r.consent.get(type);
            if (b1 == Boolean.FALSE && b2 != Boolean.FALSE)
                return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same 0/1/2 encoding as equals, so equal settings hash alike. Example with
        // source 100, AD_STORAGE granted and ANALYTICS_STORAGE unset: 1700, then 1700*31+1 =
        // 52701, then 52701*31+0 = 1633731.
        int result = this.source * 17;
        for (ConsentType type : ConsentType.values()) {
            final Boolean v = this.consent.get(type);
            Integer a = 0;
            if (v != null)
                a = ((!v) ? 2 : 1);
            result = result * 31 + a;
        }
        return result;
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder("settings: source=");
        builder.append(this.source);
        for (ConsentType type : ConsentType.values())
        {
            builder.append(", ");
            builder.append(type.name());
            builder.append("=");
            final Boolean a = this.consent.get(type);
            if (a == null) {
                builder.append("uninitialized");
            } else {
                builder.append((!a) ? "denied" : "granted");
            }
        }
        return builder.toString();
    }
}
