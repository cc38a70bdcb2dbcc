/*
 * Api client builder whose buildClient returns a new zzec built from the context, looper, client
 * settings and both connection listeners.
 */
package location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzec;

public final class LocationClientBuilder extends Api.AbstractClientBuilder {
    public LocationClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        // The options argument is ignored; every other argument is passed straight on to zzec.
        return new zzec(context, looper, settings, callbacks, listener);
    }
}
