package location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzl;

public abstract class FusedLocationCallbackStub extends ServiceStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    /**
     * Codes mirror FusedLocationCallbackProxy: 1 carries a typed zzl, 2 carries nothing. Returning
     * false tells Binder any other code was not handled.
     */
    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                zzl result = (zzl) ParcelUtils.readTypedObject(data, zzl.CREATOR);
                ParcelUtils.checkEnd(data);
                this.onLocationResult(result);
                return true;
            case 2:
                this.onFlushRequested();
                return true;
            default:
                return false;
        }
    }
}
