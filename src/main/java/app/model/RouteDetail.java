/*
 * Carries one route segment as plain strings: start and end station names and codes, direction and
 * alighting details, run, start and end times, and a line code. It also has a raw JSONObject slot,
 * and all fields are public with no setters.
 */
package app.model;

import org.json.JSONObject;

public class RouteDetail {
    public String pathType, startStationName, endStationName, startStationCode;
    public String endStationCode, upDown,dir,downInfo,runTime,startTime,endTime,lineCode;
    public JSONObject json;


    /**
     * Prints every string field in declaration order, each in quotes, under a label that differs
     * from the class name; the json field is left out.
     */
    @Override
    public java.lang.String toString() {
        return "RouteDetailVoEn{" +
                "pathType='" + pathType + '\'' +
                ", startStationName='" + startStationName + '\'' +
                ", endStationName='" + endStationName + '\'' +
                ", startStationCode='" + startStationCode + '\'' +
                ", endStationCode='" + endStationCode + '\'' +
                ", upDown='" + upDown + '\'' +
                ", dir='" + dir + '\'' +
                ", downInfo='" + downInfo + '\'' +
                ", runTime='" + runTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", lineCode='" + lineCode + '\'' +
                '}';
    }
}
