/*
 * Client-side Binder proxy for the fused-location callback interface: each method gets a
 * token-headed parcel from obtainParcel, writes its arguments and sends them through
 * ServiceProxy.transact.
 */
package location;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzk;

public final class FusedLocationCallbackProxy extends ServiceProxy implements FusedLocationCallback {
    public FusedLocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final void onFlushRequested() {
        Parcel p = this.obtainParcel();
        // Code 2 carries nothing after the token and matches the flush case of the stub.
        this.transact(2, p);
    }

    @Override
    public final void onLocationResult(zzk result) {
        Parcel p = this.obtainParcel();
        zzc.zzb(p, result);
        // Code 1 carries the zzk, which the stub reads back with zzc.zza.
        this.transact(1, p);
    }
}
