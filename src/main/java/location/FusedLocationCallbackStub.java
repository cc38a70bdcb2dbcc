package location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzk;

public abstract class FusedLocationCallbackStub extends ServiceStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    /**
     * Codes mirror FusedLocationCallbackProxy: 1 carries a typed zzk, 2 carries nothing. Returning
     * false tells Binder any other code was not handled.
     */
    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                zzk result = (zzk) zzc.zza(data, zzk.CREATOR);
                zzc.zzd(data);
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
