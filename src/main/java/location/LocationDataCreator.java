/*
 * Parcelable creator that rebuilds a zzej from a SafeParcelable-format Parcel.
 * validateObjectHeader gives the end offset. Each field header is then read and its id chooses the
 * local to fill, until the position reaches that end. Unknown ids are skipped, so a parcel with
 * extra fields still parses. ensureAtEnd then checks that reading stopped exactly at the end
 * offset.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzej;

public final class LocationDataCreator implements Parcelable.Creator<zzej> {
    @Override
    public final zzej createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Field 9 defaults to -1 when absent, while the other numeric fields default to 0.
        int field9 = -1;
        int field7 = 0;
        short field3 = 0;
        int field8 = 0;
        long field2 = 0L;
        float field6 = 0.0f;
        double field4 = 0.0;
        double field5 = 0.0;
        String field1 = null;
        // Fields may arrive in any order; if an id repeats, the last value read wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    field1 = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    field2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readShort(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order differs from id order, 1, 7, 3, 4, 5, 6, 2, 8, 9: field 7 goes second
        // and field 2 goes seventh.
        return new zzej(field1, field7, field3, field4, field5, field6, field2, field8, field9);
    }

    @Override
    public final zzej[] newArray(int size) {
        return new zzej[size];
    }
}
