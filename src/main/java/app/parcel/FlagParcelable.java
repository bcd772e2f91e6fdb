/*
 * Wraps one boolean for parceling, written as field 1 holding an int of 1 or 0 inside an object
 * header.
 */
package app.parcel;

import app.storage.tree.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagParcelable extends safeparcel.BaseParcelable {
    public static final Parcelable.Creator<FlagParcelable> CREATOR = new ParcelableCreator(10);
    public final boolean flag;

    public FlagParcelable(boolean flag) {
        this.flag = flag;
    }

    @Override // safeparcel.BaseParcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = parcelutil.ParcelWriter.beginObjectHeader(20293, parcel);
        parcelutil.ParcelWriter.writeHeader(parcel, 1, 4);
        // The header's size of 4 matches the four bytes writeInt puts in the parcel.
        parcel.writeInt(this.flag ? 1 : 0);
        parcelutil.ParcelWriter.finishObjectHeader(start, parcel);
    }
}
