/*
 * A Parcelable holder for an IntentSender launch: the sender, an optional fill-in intent and flag
 * mask/value ints.
 */
package app.intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.H

public class IntentSenderRequest(
    public val intentSender: IntentSender,
    public val fillInIntent: Intent?,
    public val flagsMask: Int,
    public val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order is sender, fill-in intent, mask, values; reading must follow it exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(intentSender, flags)
        parcel.writeParcelable(fillInIntent, flags)
        parcel.writeInt(flagsMask)
        parcel.writeInt(flagsValues)
    }

    public companion object {
        /**
         * Exposed as a static field so Android's Parcelable lookup can find it.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<IntentSenderRequest> = H(21)
    }
}
