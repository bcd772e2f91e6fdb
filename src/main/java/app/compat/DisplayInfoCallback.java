/*
 * Listens for telephony display info changes and reduces the override network type to one of two
 * codes, 10 or 5, which it passes to its owner. The mode given at construction picks the receiver,
 * so the owner's type must match that mode or the cast fails.
 */
package app.compat;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import com.google.android.gms.internal.ads.Un;

public final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

    public final int mode;
    public final Object owner;

    public DisplayInfoCallback(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // Override network types 3 to 5 are reported as network type 10, all others as 5.
    @Override
    public final void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        // Mode 0 sends the code to NetworkTypeMonitor.updateNetworkType, and every other mode
        // calls f on the owner.
        switch (mode) {
            case 0: {
                int override = info.getOverrideNetworkType();
                boolean isFiveG = override == 3 || override == 4 || override == 5;
                int f = (isFiveG ? 1 : 0) != 0 ? 10 : 5;
                NetworkTypeMonitor.updateNetworkType((NetworkTypeMonitor) owner, f);
                return;
            }
            default: {
                int override = info.getOverrideNetworkType();
                boolean isFiveG = override == 3 || override == 4 || override == 5;
                ((Un) owner).f(isFiveG ? 10 : 5);
                return;
            }
        }
    }
}
