package location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackRelay extends o5.r0_2 {
    public final CallbackHolder holder;

    public LocationCallbackRelay(CallbackHolder holder) {
        this.holder = holder;
    }

    public final void disconnect() {
        this.holder.getListenerHolder().a();
    }

    public final CallbackHolder getHolder() {
        return this.holder;
    }

    /**
     * Replaces the holder's listener and returns this for chaining; later callbacks go through
     * whichever listener was set last.
     */
    public final LocationCallbackRelay addListener(p4.i_2 listener) {
        this.holder.setListenerHolder(listener);
        return this;
    }

    /**
     * Callbacks are not handled inline; each is wrapped in a notifier bound to this relay and
     * passed to the listener holder's c().
     */
    @Override
    public final void j() {
        this.holder.getListenerHolder().c(new ConnectedCallback(this));
    }

    @Override
    public final void N(LocationAvailability result) {
        this.holder.getListenerHolder().c(new AvailabilityNotifier(this, result));
    }

    @Override
    public final void v(LocationResult result) {
        this.holder.getListenerHolder().c(new ResultNotifier(this, result));
    }
}
