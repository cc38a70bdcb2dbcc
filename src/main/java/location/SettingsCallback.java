/*
 * Binder interface with one call that carries back a LocationSettingsResult.
 */
package location;

import android.os.IInterface;

import com.google.android.gms.location.LocationSettingsResult;

public interface SettingsCallback extends IInterface {
    void onSettingsResult(LocationSettingsResult result);
}
