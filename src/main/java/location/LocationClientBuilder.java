package location;

import android.content.Context;
import android.os.Looper;

import p4.l_2;

public final class LocationClientBuilder extends o4.a_2.a_3 {
    public LocationClientBuilder() {
    }

    /**
     * options is not passed on; the client gets context, looper, settings, callbacks and listener.
     */
    @Override
    public final o4.a_2.f_2 b(Context context, Looper looper, r4.d_2 settings, Object options, p4.d_2 callbacks, l_2 listener) {
        return new LocationClient(context, looper, settings, callbacks, listener);
    }
}
