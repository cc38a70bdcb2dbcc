/*
 * Rebuilds a zzee from a Parcel. It reads headers until the end offset from s4.a_2.K, keeping
 * field 1 as an int, fields 2 and 3 as binders, field 4 as a PendingIntent and field 6 as a
 * string. Any other id, including 5, is passed to s4.a_2.J. Absent fields stay 0 or null.
 */
package location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzee;

public final class PendingRequestCreator implements Parcelable.Creator<zzee> {
    @Override
    public final zzee createFromParcel(Parcel parcel) {
        int field1 = 0;
        PendingIntent pendingIntent = null;
        int end = s4.a_2.K(parcel);
        String field6 = null;
        IBinder binder3 = null;
        IBinder binder2 = null;
        while (parcel.dataPosition() < end) {
            int header = s4.a_2.C(parcel);
            switch (s4.a_2.u(header)) {
                case 1:
                    field1 = s4.a_2.E(parcel, header);
                    break;
                case 2:
                    binder2 = s4.a_2.D(parcel, header);
                    break;
                case 3:
                    binder3 = s4.a_2.D(parcel, header);
                    break;
                case 4:
                    pendingIntent = (PendingIntent) s4.a_2.n(parcel, header, PendingIntent.CREATOR);
                    break;
                case 6:
                    field6 = s4.a_2.o(parcel, header);
                    break;
                default:
                    s4.a_2.J(parcel, header);
                    break;
            }
        }
        s4.a_2.t(parcel, end);
        // Order follows field ids 1, 2, 3, 4, 6. binder2 and binder3 share a type, so swapping
        // them would still compile but mix them up.
        return new zzee(field1, binder2, binder3, pendingIntent, field6);
    }

    @Override
    public final zzee[] newArray(int size) {
        return new zzee[size];
    }
}
