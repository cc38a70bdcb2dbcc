/*
 * Parcelable creator that rebuilds a zzei from a Parcel. It reads tagged fields in a loop until
 * the parcel position reaches the end offset returned by s4.a_2.K, and stores each value by its
 * field id before passing them all to the zzei constructor. Fields may come in any order or be
 * missing. A missing field keeps its initial value: 1 for field 1 and null for the rest.
 */
package location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzeg;
import com.google.android.gms.internal.location.zzei;

public final class LocationAvailabilityInternalCreator implements Parcelable.Creator<zzei> {
    @Override
    public final zzei createFromParcel(Parcel parcel) {
        int end = s4.a_2.K(parcel);
        IBinder binder6 = null;
        zzeg request = null;
        PendingIntent pendingIntent = null;
        IBinder binder5 = null;
        IBinder binder3 = null;
        String string = null;
        // Default used when field 1 is absent from the parcel.
        int field1 = 1;
        while (parcel.dataPosition() < end) {
            int header = s4.a_2.C(parcel);
            // Id 7 and any id above 8 have no case here, so they fall to the default branch; a
            // repeated id overwrites the earlier value.
            switch (s4.a_2.u(header)) {
                default: {
                    s4.a_2.J(parcel, header);
                    break;
                }
                case 8: {
                    string = s4.a_2.o(parcel, header);
                    break;
                }
                case 6: {
                    binder6 = s4.a_2.D(parcel, header);
                    break;
                }
                case 5: {
                    binder5 = s4.a_2.D(parcel, header);
                    break;
                }
                case 4: {
                    pendingIntent = (PendingIntent) s4.a_2.n(parcel, header, PendingIntent.CREATOR);
                    break;
                }
                case 3: {
                    binder3 = s4.a_2.D(parcel, header);
                    break;
                }
                case 2: {
                    request = (zzeg) s4.a_2.n(parcel, header, zzeg.CREATOR);
                    break;
                }
                case 1: {
                    field1 = s4.a_2.E(parcel, header);
                }
            }
        }
        s4.a_2.t(parcel, end);
        // Arguments go in field-id order 1, 2, 3, 5, 4, 6, 8, so the PendingIntent (field 4) comes
        // after binder5. Fields 3, 5 and 6 share the IBinder type, so only their position keeps
        // them apart.
        return new zzei(field1, request, binder3, binder5, pendingIntent, binder6, string);
    }

    @Override
    public final zzei[] newArray(int size) {
        return new zzei[size];
    }
}
