/*
 * Carries an enabled flag and two binders across a Parcel. The constructor turns the first binder
 * into an AppEventCallback, and writeToParcel writes the flag, that callback's binder and the
 * second binder as fields 1, 2 and 3 inside an object header.
 */
package app.parcel;

import app.storage.tree.ParcelableCreator;

import ads.AppEventCallback;
import ads.AppEventCallbackProxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.G5;

public final class AppEventParcelable extends safeparcel.BaseParcelable {
    public static final Parcelable.Creator<AppEventParcelable> CREATOR = new ParcelableCreator(11);
    public final boolean enabled;
    public final AppEventCallback listener;
    public final IBinder listenerBinder;

    public AppEventParcelable(boolean enabled, IBinder binder, IBinder otherBinder) {
        // Stays null when no binder is given, and writeToParcel then writes a null binder for
        // field 2.
        AppEventCallback callback = null;
        this.enabled = enabled;
        if (binder != null) {
            // reading the field loads the G5 class
            int ignored = G5.e;
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
            // queryLocalInterface returns the in-process object when the binder is local with that
            // descriptor; any other result, null included, falls back to a proxy over the binder.
            callback = localInterface instanceof AppEventCallback ? (AppEventCallback) localInterface : new AppEventCallbackProxy(binder);
        }
        this.listener = callback;
        this.listenerBinder = otherBinder;
    }

    @Override // safeparcel.BaseParcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position must reach finishObjectHeader, which closes the header after
        // all fields.
        int start = parcelutil.ParcelWriter.beginObjectHeader(20293, parcel);
        parcelutil.ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        IInterface callback = this.listener;
        parcelutil.ParcelWriter.writeBinder(parcel, 2, callback == null ? null : callback.asBinder());
        parcelutil.ParcelWriter.writeBinder(parcel, 3, this.listenerBinder);
        parcelutil.ParcelWriter.finishObjectHeader(start, parcel);
    }
}
