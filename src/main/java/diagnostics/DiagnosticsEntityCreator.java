package diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable CREATOR for com.google.android.gms.common.server.FavaDiagnosticsEntity.
 */
public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        String name = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int head = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(head)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, head);
                    break;
                case 2:
                    name = SafeParcelReader.createString(parcel, head);
                    break;
                case 3:
                    value = SafeParcelReader.readInt(parcel, head);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, head);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FavaDiagnosticsEntity(version, name, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
