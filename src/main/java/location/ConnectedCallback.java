/*
 * Notifier that LocationCallbackRelay.zzf wraps around the relay and hands to its listener holder.
 * When it is notified, it ignores the LocationCallback given and calls zzc on the relay's zzdq
 * holder. A failed notification does nothing.
 */
package location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.zzdq;
import com.google.android.gms.location.LocationCallback;

public final class ConnectedCallback implements ListenerHolder.Notifier<LocationCallback> {
    public final LocationCallbackRelay owner;

    public ConnectedCallback(LocationCallbackRelay owner) {
        this.owner = owner;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    @Override
    public final void notifyListener(LocationCallback result) {
        zzdq holder = this.owner.getHolder();
        holder.zzc();
    }
}
