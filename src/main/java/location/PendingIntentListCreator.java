/*
 * Rebuilds a zzem from a Parcel: a list from field 1, a PendingIntent from field 2 and a string
 * from field 3. It reads them in a loop until the end offset from s4.a_2.K and passes other ids to
 * s4.a_2.J.
 */
package location;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzem;

import java.util.ArrayList;

public final class PendingIntentListCreator implements Parcelable.Creator<zzem> {
    @Override
    public final zzem createFromParcel(Parcel parcel) {
        // Unlike the other two fields, field 3 starts non-null, so a zzem built from a parcel
        // without it still gets a string.
        String field3 = "";
        int end = s4.a_2.K(parcel);
        PendingIntent pendingIntent = null;
        ArrayList list = null;
        while (parcel.dataPosition() < end) {
            int header = s4.a_2.C(parcel);
            switch (s4.a_2.u(header)) {
                case 1:
                    list = s4.a_2.q(parcel, header);
                    break;
                case 2:
                    pendingIntent = (PendingIntent) s4.a_2.n(parcel, header, PendingIntent.CREATOR);
                    break;
                case 3:
                    field3 = s4.a_2.o(parcel, header);
                    break;
                default:
                    s4.a_2.J(parcel, header);
            }
        }
        s4.a_2.t(parcel, end);
        return new zzem(list, pendingIntent, field3);
    }

    @Override
    public final zzem[] newArray(int size) {
        return new zzem[size];
    }
}
