/*
 * Mutable holder for one train arrival at a station: line, station, direction, arrival time,
 * neighbouring stations, remark and update time, all kept as strings. Fields are public and filled
 * through setters. No value is parsed or checked, so any field may be null.
 */
package app.model;

public class ArrivalInfo {

    /**
     * lineName and direction have setters but no getters, so readers use the public fields.
     */
    public String lineName;
    public String lineId;
    public String stationName;
    public String stationCode;
    public String direction;
    /**
     * Kept as the given text; nothing here parses or orders times.
     */
    public String arrivalTime;
    public String nextStation;
    public String prevStation;
    public String remark;
    public String updateTime;

    public String getLineId() {
        return lineId;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getNextStation() {
        return nextStation;
    }

    public String getPrevStation() {
        return prevStation;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The parameter is named station but it sets nextStation; prevStation has its own setter
     * below.
     */
    public void setNextStation(String station) {
        this.nextStation = station;
    }

    public void setPrevStation(String prevStation) {
        this.prevStation = prevStation;
    }
}
