/*
 * Logs under the FirebaseCrashlytics tag, always letting INFO and higher through, and letting
 * VERBOSE or DEBUG through only when Log.isLoggable enables that level for the tag.
 */
package app.crashlytics;

import android.util.Log;

public final class CrashlyticsLogger {
    public static final CrashlyticsLogger DEFAULT = new CrashlyticsLogger();

    public boolean isLoggable(int level) {
        // Example: DEBUG (3) is below INFO (4), so it depends on the tag setting; WARN (5) always
        // passes.
        return level >= Log.INFO || Log.isLoggable("FirebaseCrashlytics", level);
    }

    public void logVerbose(String message) {
        if (isLoggable(Log.VERBOSE))
            Log.v("FirebaseCrashlytics", message, null);
    }

    public void logDebug(String message) {
        if (isLoggable(Log.DEBUG))
            Log.d("FirebaseCrashlytics", message, null);
    }

    public void logWarning(String message, Exception exception) {
        if (isLoggable(Log.WARN))
            Log.w("FirebaseCrashlytics", message, exception);
    }
}
