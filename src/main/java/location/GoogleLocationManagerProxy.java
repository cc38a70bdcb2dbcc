/*
 * Proxy for the remote location manager service. Each call builds a parcel headed by the service's
 * interface token, writes its arguments in the order the remote side reads them and sends them
 * with a fixed transaction code (63, 88, 89 or 59). ServiceProxy.transact waits for the reply,
 * rethrows any exception the remote side wrote into it, and recycles both parcels.
 */
package location;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzed;
import com.google.android.gms.internal.location.zzeh;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public final class GoogleLocationManagerProxy extends ServiceProxy implements GoogleLocationManager {
    public GoogleLocationManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void checkLocationSettings(LocationSettingsRequest request, SettingsCallback callback, String str) {
        Parcel p = this.obtainParcel();
        zzc.zzb(p, request);
        // The callback follows the request; the remote side decodes by position, so reordering
        // these writes changes what it reads.
        zzc.zzc(p, callback);
        // The given string is not sent; a null string is always written.
        p.writeString(null);
        this.transact(63, p);
    }

    /**
     * Sends zzed, then the LocationRequest, then the callback binder.
     */
    @Override
    public final void requestLocationUpdates(zzed request, LocationRequest locationRequest, IStatusCallback callback) {
        Parcel p = this.obtainParcel();
        zzc.zzb(p, request);
        zzc.zzb(p, locationRequest);
        zzc.zzc(p, callback);
        this.transact(88, p);
    }

    /**
     * Sends the same zzed and callback as code 88, without the LocationRequest.
     */
    @Override
    public final void removeLocationUpdates(zzed request, IStatusCallback callback) {
        Parcel p = this.obtainParcel();
        zzc.zzb(p, request);
        zzc.zzc(p, callback);
        // Code 89 takes the same zzed and callback types as code 88; this proxy does not check
        // that they match an earlier request.
        this.transact(89, p);
    }

    @Override
    public final void setRequest(zzeh request) {
        Parcel p = this.obtainParcel();
        zzc.zzb(p, request);
        // Code 59 sends only the zzeh and no callback, so the only thing the reply can report is
        // an exception.
        this.transact(59, p);
    }
}
