/*
 * Rebuilds a zzeg from a Parcel with the same tagged-field loop as the other creators here. It
 * reads headers until the position reaches the end offset from s4.a_2.K, lets each field id pick a
 * local, and hands ids it does not list to s4.a_2.J. The result wraps a LocationRequest, a list of
 * ClientIdentity, four flags, a string and a long. LocationAvailabilityInternalCreator reads the
 * same zzeg type as its field 2.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.internal.location.zzeg;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestInternalCreator implements Parcelable.Creator<zzeg> {
    @Override
    public final zzeg createFromParcel(Parcel parcel) {
        int end = s4.a_2.K(parcel);
        LocationRequest locationRequest = null;
        ArrayList clientIdentities = null;
        String string = null;
        boolean field8 = false;
        boolean field9 = false;
        boolean field11 = false;
        boolean field12 = false;
        // Field 14 defaults to Long.MAX_VALUE when absent, not to 0.
        long field14 = Long.MAX_VALUE;
        while (parcel.dataPosition() < end) {
            int header = s4.a_2.C(parcel);
            // Ids 2 to 4, 6, 7 and 10 have no case here, so they reach the default branch like any
            // unknown id.
            switch (s4.a_2.u(header)) {
                default: {
                    s4.a_2.J(parcel, header);
                    break;
                }
                case 14: {
                    field14 = s4.a_2.F(parcel, header);
                    break;
                }
                case 13: {
                    string = s4.a_2.o(parcel, header);
                    break;
                }
                case 12: {
                    field12 = s4.a_2.v(parcel, header);
                    break;
                }
                case 11: {
                    field11 = s4.a_2.v(parcel, header);
                    break;
                }
                case 9: {
                    field9 = s4.a_2.v(parcel, header);
                    break;
                }
                case 8: {
                    field8 = s4.a_2.v(parcel, header);
                    break;
                }
                case 5: {
                    clientIdentities = s4.a_2.s(parcel, header, ClientIdentity.CREATOR);
                    break;
                }
                case 1: {
                    locationRequest = (LocationRequest) s4.a_2.n(parcel, header, LocationRequest.CREATOR);
                }
            }
        }
        s4.a_2.t(parcel, end);
        // Arguments follow the field ids in rising order: 1, 5, 8, 9, 11, 12, 13, 14.
        return new zzeg(locationRequest, clientIdentities, field8, field9, field11, field12, string, field14);
    }

    @Override
    public final zzeg[] newArray(int size) {
        return new zzeg[size];
    }
}
