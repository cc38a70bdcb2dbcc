package app.model;

/**
 * One timetable entry. leftTime is the departure and arriveTime the arrival time, both as
 * "HH:mm:ss" text; hours after midnight run on as 24, 25, 26. inOutTag is "1" for up and another
 * value for down. Text fields start as "" so entries from any source can be formatted alike.
 */
public class TimeTableItem {
    public String leftTime = "";
    public String arriveTime = "";
    public String startName = "";
    public String endName = "";
    public String stationName = "";
    public String inOutTag = "";
    public String expressYn = "N";
    public String expressLabel = "";
    public String trainNo = "";
    public String subwayStationId = "";
    public String endSubwayStationId = "";
    public String subwayLine = "";
    public String specialUpDown = "";
    public String status = "";
    /** Hour row counted from 05, so "05:30:00" is 0. */
    public int hourIndex;
    /** Time left until departure, as the difference of the two converted times. */
    public long diff;
    public boolean isHighlighted = false;
    public boolean isNext = false;

    /**
     * The departure time as the number HHmmss, for ordering: "05:32:00" gives 53200 and an after
     * midnight "25:10:00" gives 251000. A time without digits gives 0.
     */
    public int timeKey() {
        String digits = leftTime == null ? "" : leftTime.replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    @Override
    public String toString() {
        return "TimeTableItem{" +
                "leftTime='" + leftTime + '\'' +
                ", arriveTime='" + arriveTime + '\'' +
                ", startName='" + startName + '\'' +
                ", endName='" + endName + '\'' +
                ", stationName='" + stationName + '\'' +
                ", inOutTag='" + inOutTag + '\'' +
                ", expressYn='" + expressYn + '\'' +
                ", trainNo='" + trainNo + '\'' +
                ", hourIndex=" + hourIndex +
                ", diff=" + diff +
                '}';
    }
}
