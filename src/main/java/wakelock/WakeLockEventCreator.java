/*
 * Rebuilds a WakeLockEvent from a Parcel by reading tagged fields until the end of the object's
 * data, then passing them to the constructor; newArray gives Parcel a typed array. Each field
 * header carries an id that selects the reader. Fields may therefore arrive in any order, and
 * absent ones keep their defaults.
 */
package wakelock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

import serialization.ParcelHelper;

public final class WakeLockEventCreator implements Parcelable.Creator<WakeLockEvent> {
    @Override
    public final WakeLockEvent[] newArray(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public final WakeLockEvent createFromParcel(Parcel parcel) {
        // The position in the parcel where this object's data ends; the loop reads up to it and no
        // further.
        int end = ParcelHelper.readHeaderEnd(parcel);
        // Defaults for any field that is not present: zero, null or false.
        int field14 = 0;
        long field8 = 0;
        String field13 = null;
        String field10 = null;
        String field17 = null;
        ArrayList<String> field6 = null;
        String field12 = null;
        long field2 = 0;
        float field15 = 0.0f;
        String field4 = null;
        long field16 = 0;
        int field5 = 0;
        int field11 = 0;
        int field1 = 0;
        boolean field18 = false;
        while (parcel.dataPosition() < end) {
            // Each header is read before its value; the id taken from it picks the reader, and the
            // same header is passed to that reader.
            int header = ParcelHelper.readFieldHeader(parcel);
            switch (ParcelHelper.getFieldId(header)) {
                case 1:
                    field1 = ParcelHelper.readInt(parcel, header);
                    break;
                case 2:
                    field2 = ParcelHelper.readLong(parcel, header);
                    break;
                case 4:
                    field4 = ParcelHelper.readString(parcel, header);
                    break;
                case 5:
                    field5 = ParcelHelper.readInt(parcel, header);
                    break;
                case 6:
                    field6 = ParcelHelper.readStringList(parcel, header);
                    break;
                case 8:
                    field8 = ParcelHelper.readLong(parcel, header);
                    break;
                case 10:
                    field10 = ParcelHelper.readString(parcel, header);
                    break;
                case 11:
                    field11 = ParcelHelper.readInt(parcel, header);
                    break;
                case 12:
                    field12 = ParcelHelper.readString(parcel, header);
                    break;
                case 13:
                    field13 = ParcelHelper.readString(parcel, header);
                    break;
                case 14:
                    field14 = ParcelHelper.readInt(parcel, header);
                    break;
                case 15:
                    field15 = ParcelHelper.readFloat(parcel, header);
                    break;
                case 16:
                    field16 = ParcelHelper.readLong(parcel, header);
                    break;
                case 17:
                    field17 = ParcelHelper.readString(parcel, header);
                    break;
                case 18:
                    field18 = ParcelHelper.readBoolean(parcel, header);
                    break;
                // Ids 3, 7 and 9, and any id not listed, land here and are skipped, so data
                // written with extra fields still parses.
                default:
                    ParcelHelper.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Runs once the loop stops, with the same end it started from.
        ParcelHelper.validateEnd(parcel, end);
        // Argument order differs from id order: the third argument is field 11 and the seventh is
        // field 12. A new field must go in by the constructor's parameter order, not by its id.
        WakeLockEvent wakeLockEvent = new WakeLockEvent(field1, field2, field11, field4, field5, field6, field12, field8, field14, field10, field13, field15, field16, field17, field18);
        return wakeLockEvent;
    }
}
