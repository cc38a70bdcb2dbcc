package app.model;

import java.io.Serializable;

/**
 * One stop of a train schedule: the line, the station's display code (frCod), its station code and
 * name and the arrival time as received. upcoming marks the stop the train reaches next.
 * Serializable because it travels as an intent extra.
 */
public class ScheduleItem implements Serializable {
    public String line;
    public String frontCode;
    public String stationCode;
    public String stationName;
    public String arriveTime;
    public boolean upcoming = false;
}
