/*
 * Holds a station-line lookup result: a final count, public start and end indices, one
 * StationLineData and two lists for lines and stations. Each of these slots starts null until set.
 * stationList has a setter but no getter, so callers read it through the public field.
 */
package app.model;

import java.util.ArrayList;

public class StationLineResult {
    public final int count;
    public int startIndex, endIndex;

    public StationLineData getStationLine() {
        return stationLine;
    }

    public ArrayList getLineList() {
        return lineList;
    }

    public StationLineData stationLine;

    public ArrayList lineList;
    public ArrayList stationList;




    public void setStationLine(StationLineData stationLine) {
        this.stationLine = stationLine;
    }

    public void setLineList(ArrayList lineList) {
        this.lineList = lineList;
    }

    public void setStationList(ArrayList stationList) {
        this.stationList = stationList;
    }

    public StationLineResult(int count){
        this.count =count;
    }
}
