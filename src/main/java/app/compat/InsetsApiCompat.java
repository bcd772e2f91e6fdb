/*
 * Static wrappers for the window insets animation API, the WindowInsets builder and the SDK
 * extension query. Each one passes its arguments straight to the framework and keeps no state.
 */
package app.compat;

import android.graphics.Insets;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsApiCompat {

    public static void doNothing() {
    }

    public static WindowInsetsAnimation createInsetsAnimation(int typeMask, Interpolator interpolator, long duration) {
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
        return new WindowInsetsAnimation.Bounds(lower, upper);
    }

    public static void setInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }

    public static int getAndroidRExtensionVersion() {
        // Reads the extension level added on top of Android R (API 30), and SdkExtensions itself
        // needs API 30.
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
