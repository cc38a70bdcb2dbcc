package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzek;

public final class LocationDataCreator implements Parcelable.Creator<zzek> {
    @Override
    public final zzek createFromParcel(Parcel parcel) {
        int end = s4.a_2.K(parcel);
        // Id 9 defaults to -1 while every other numeric field defaults to 0.
        int field9 = -1;
        int field7 = 0;
        short field3 = 0;
        int field8 = 0;
        long field2 = 0L;
        float field6 = 0.0f;
        double field4 = 0.0;
        double field5 = 0.0;
        String field1 = null;
        // Each id has a fixed reader type: id 3 as short, ids 4 and 5 as double, 6 as float, 2 as
        // long, and 7 to 9 as int. Unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = s4.a_2.C(parcel);
            switch (s4.a_2.u(header)) {
                case 1:
                    field1 = s4.a_2.o(parcel, header);
                    break;
                case 2:
                    field2 = s4.a_2.F(parcel, header);
                    break;
                case 3:
                    field3 = s4.a_2.H(parcel, header);
                    break;
                case 4:
                    field4 = s4.a_2.y(parcel, header);
                    break;
                case 5:
                    field5 = s4.a_2.y(parcel, header);
                    break;
                case 6:
                    field6 = s4.a_2.A(parcel, header);
                    break;
                case 7:
                    field7 = s4.a_2.E(parcel, header);
                    break;
                case 8:
                    field8 = s4.a_2.E(parcel, header);
                    break;
                case 9:
                    field9 = s4.a_2.E(parcel, header);
                    break;
                default:
                    s4.a_2.J(parcel, header);
            }
        }
        s4.a_2.t(parcel, end);
        // Constructor order differs from ids: 1, 7, 3, 4, 5, 6, 2, 8, 9, so the long from id 2
        // goes after the float.
        return new zzek(field1, field7, field3, field4, field5, field6, field2, field8, field9);
    }

    @Override
    public final zzek[] newArray(int size) {
        return new zzek[size];
    }
}
