/*
 * Binder interface for the remote location manager service: checking settings with a
 * SettingsCallback, starting and stopping updates with an IStatusCallback, and sending a zzeh
 * request. GoogleLocationManagerProxy implements it over a raw IBinder.
 */
package location;

import android.os.IInterface;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.location.zzed;
import com.google.android.gms.internal.location.zzeh;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public interface GoogleLocationManager extends IInterface {
    /**
     * Returns nothing, so any result of the check can only arrive through settingsCallback.
     */
    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, SettingsCallback settingsCallback, String str);

    void requestLocationUpdates(zzed request, LocationRequest locationRequest, IStatusCallback callback);

    /**
     * Takes the same zzed and callback types as requestLocationUpdates, without the
     * LocationRequest.
     */
    void removeLocationUpdates(zzed request, IStatusCallback callback);

    void setRequest(zzeh request);
}
