package location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class ResultNotifier implements ListenerHolder.Notifier<LocationCallback> {
    public final LocationCallbackRelay owner;
    public final LocationResult result;

    public ResultNotifier(LocationCallbackRelay owner, LocationResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    @Override
    public final void notifyListener(LocationCallback callback) {
        callback.onLocationResult(this.result);
    }
}
