/*
 * Relays location callbacks from the zzu base into a zzdq holder. zzf, zze and zzd each wrap their
 * event in a notifier bound to this relay and pass it to notifyListener on the object returned by
 * holder.zza(). ConnectedCallback uses getHolder to reach the same zzdq. disconnect clears that
 * object, and addListener passes a new listener to holder.zzb and returns this so calls can be
 * chained.
 */
package location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.zzdq;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackRelay extends com.google.android.gms.location.zzu {
    public final zzdq holder;

    public LocationCallbackRelay(zzdq holder) {
        this.holder = holder;
    }

    public final void disconnect() {
        this.holder.zza().clear();
    }

    public final zzdq getHolder() {
        return this.holder;
    }

    public final LocationCallbackRelay addListener(ListenerHolder listener) {
        this.holder.zzb(listener);
        return this;
    }

    /**
     * Callbacks are not handled inline; each is wrapped in a notifier bound to this relay and
     * passed to the listener holder's notifyListener().
     */
    @Override
    public final void zzf() {
        this.holder.zza().notifyListener(new ConnectedCallback(this));
    }

    @Override
    public final void zze(LocationAvailability result) {
        // The availability value travels inside AvailabilityNotifier, together with this relay.
        this.holder.zza().notifyListener(new AvailabilityNotifier(this, result));
    }

    @Override
    public final void zzd(LocationResult result) {
        // The result travels inside ResultNotifier, together with this relay.
        this.holder.zza().notifyListener(new ResultNotifier(this, result));
    }
}
