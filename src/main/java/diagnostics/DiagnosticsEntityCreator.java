package diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import safeparcel.ParcelHelper;

/**
 * Parcelable CREATOR for com.google.android.gms.common.server.FavaDiagnosticsEntity.
 */
public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.validateObjectHeader(parcel);
        int version = 0;
        String name = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int head = ParcelHelper.readHeader(parcel);
            switch (ParcelHelper.getFieldId(head)) {
                case 1:
                    version = ParcelHelper.readInt(parcel, head);
                    break;
                case 2:
                    name = ParcelHelper.createString(parcel, head);
                    break;
                case 3:
                    value = ParcelHelper.readInt(parcel, head);
                    break;
                default:
                    ParcelHelper.skipUnknownField(parcel, head);
                    break;
            }
        }
        ParcelHelper.ensureAtEnd(parcel, end);
        return new FavaDiagnosticsEntity(version, name, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
