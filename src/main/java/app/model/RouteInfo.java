package app.model;

/**
 * Route search request: start, via and end station with the station code chosen on each. Every
 * value starts as null; a null start or end means that end of the route is not chosen yet.
 */
public class RouteInfo {

    public StationLineData startStation;
    public StationLineData viaStation;
    public StationLineData endStation;
    public String startCode;
    public String viaCode;
    public String endCode;

    public StationLineData getStartStation() {
        return startStation;
    }

    public void setStartStation(StationLineData startStation) {
        this.startStation = startStation;
    }

    public StationLineData getViaStation() {
        return viaStation;
    }

    public void setViaStation(StationLineData viaStation) {
        this.viaStation = viaStation;
    }

    public StationLineData getEndStation() {
        return endStation;
    }

    public void setEndStation(StationLineData endStation) {
        this.endStation = endStation;
    }

    public String getStartCode() {
        return startCode;
    }

    public void setStartCode(String startCode) {
        this.startCode = startCode;
    }

    public String getViaCode() {
        return viaCode;
    }

    public void setViaCode(String viaCode) {
        this.viaCode = viaCode;
    }

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }
}
