/*
 * Mutable holder for one departure at a station: line, station code, id and name, direction,
 * departure time, train type and remark, all as strings. Values are set one by one through
 * setters. Nothing is checked or converted, so unset fields stay null.
 */
package app.model;

public class StationRecord {

    public String lineCode;
    public String stationCode;
    public String stationId;
    public String stationName;
    public String direction;
    /**
     * Stored as given; any ordering or time arithmetic is up to the caller.
     */
    public String departureTime;
    /**
     * trainType, remark and stationCode have setters but no getters, so they are read through the
     * public fields.
     */
    public String trainType;
    public String remark;

    public String getLineCode() {
        return lineCode;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getStationId() {
        return stationId;
    }

    public String getDirection() {
        return direction;
    }

    public String getStationName() {
        return stationName;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
