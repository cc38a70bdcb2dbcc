/*
 * Service side of SettingsCallback: after ServiceStub checks the token, code 1 is decoded as a
 * LocationSettingsResult and passed to onSettingsResult, which a subclass must supply.
 */
package location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationSettingsResult;

public abstract class SettingsCallbackStub extends ServiceStub implements SettingsCallback {
    public SettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any code other than 1 returns false, telling Binder the call was not handled.
        if (code == 1) {
            LocationSettingsResult sr = (LocationSettingsResult) zzc.zza(data, LocationSettingsResult.CREATOR);
            zzc.zzd(data);
            this.onSettingsResult(sr);
            return true;
        } else {
            return false;
        }
    }
}
