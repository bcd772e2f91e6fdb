/*
 * Lists the consent categories with their bundle keys; ALL_TYPES fixes the order of their
 * characters in consent strings.
 */
package app.measurement2;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    public static final ConsentType[] ALL_TYPES = new ConsentType[] {
            AD_STORAGE,
            ANALYTICS_STORAGE
    };

    public final String value;

    ConsentType(final String value)
    {
        this.value = value;
    }
}
