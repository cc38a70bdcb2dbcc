/*
 * Immutable bus stop with a name, ids and a position. The coordinates arrive as text and are
 * parsed once, at construction.
 */
package app.model;

public class OutdoorBusStop {

    public final String stationName;
    public final String stationId;
    public final double longitude;
    public final double latitude;
    public final String arsId;

    /**
     * Longitude comes before latitude here; swapping them at the call site still compiles but
     * stores a wrong position.
     */
    public OutdoorBusStop(String stationName, String stationId, String longitude, String latitude, String arsId) {
        this.stationName = stationName;
        this.stationId = stationId;
        // Double.valueOf parses text such as "126.97" and the result is unboxed into the primitive
        // field; text that is not a number throws NumberFormatException, and no stop is built.
        this.longitude = Double.valueOf(longitude);
        this.latitude = Double.valueOf(latitude);
        this.arsId = arsId;
    }

    public String getArsId() {
        return arsId;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // The labels in this text differ from the field names.
        return "OutdoorBusVO{" +
                "m_sBusStatoinName='" + stationName + '\'' +
                ", m_sBusStatoinID='" + stationId + '\'' +
                ", m_sLongitude=" + longitude +
                ", m_sLatitude=" + latitude +
                ", m_arsId='" + arsId + '\'' +
                '}';
    }
}
