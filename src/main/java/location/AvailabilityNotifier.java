package location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

public final class AvailabilityNotifier implements ListenerHolder.Notifier<LocationCallback> {
    public final LocationCallbackRelay owner;
    public final LocationAvailability availability;

    public AvailabilityNotifier(LocationCallbackRelay owner, LocationAvailability availability) {
        this.owner = owner;
        this.availability = availability;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    @Override
    public final void notifyListener(LocationCallback callback) {
        callback.onLocationAvailability(this.availability);
    }
}
