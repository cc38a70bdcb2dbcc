/*
 * Binder interface with two calls: a flush request and delivery of a zzk result.
 */
package location;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzk;

public interface FusedLocationCallback extends IInterface {
    void onFlushRequested();

    void onLocationResult(zzk result);
}
