package location;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public interface GoogleLocationManager extends IInterface {
    /**
     * GoogleLocationManagerProxy accepts str but never sends it.
     */
    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, SettingsCallback settingsCallback, String str);

    void requestLocationUpdates(zzee request, LocationRequest locationRequest, p4.f_2 callback);

    /**
     * Takes the same zzee and callback types as requestLocationUpdates, without the
     * LocationRequest.
     */
    void removeLocationUpdates(zzee request, p4.f_2 callback);

    void setRequest(zzei request);
}
