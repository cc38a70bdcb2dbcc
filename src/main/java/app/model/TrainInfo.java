package app.model;

import android.content.Context;

import com.renbevan.safetykeeper.R;

/**
 * One running train as reported by the real-time feeds: line, train number (trainY), set number
 * (trainP), the station it is at with its status (1 approach, 2 arrival, 3 departure), direction,
 * destination, origin and express flag ("Y" for express). Values are kept as received.
 */
public class TrainInfo {

    public String line;
    public String trainNo;
    public String trainP;
    public int trainIndex;
    public String stationCode;
    public String stationName;
    public int status;
    public String statusName;
    public int direction;
    public String express;
    public String dstStationCode;
    public String dstStationName;
    public String origStation;
    public String origStationName;
    public int location;
    public String last;
    public boolean valid = false;
    /** Whether the train's line offers congestion information. */
    public boolean congestionSupported = false;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getTrainP() {
        return trainP;
    }

    public void setTrainP(String trainP) {
        this.trainP = trainP;
    }

    public int getTrainIndex() {
        return trainIndex;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * The status name from the feed, or when it has none the text for the status code.
     */
    public String getStatusText(Context context) {
        if (statusName != null && !statusName.equals("")) {
            return statusName;
        }
        if (status == 1) {
            return context.getString(R.string.common_approach);
        } else if (status == 2) {
            return context.getString(R.string.station_arrival);
        } else if (status == 3) {
            return context.getString(R.string.station_departure);
        }
        return "";
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getExpressYn() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setDstStationCode(String dstStationCode) {
        this.dstStationCode = dstStationCode;
    }

    public void setDstStationName(String dstStationName) {
        this.dstStationName = dstStationName;
    }

    /**
     * The destination's name in the app language when its code is known, else the name from the
     * feed ("" when there is none).
     */
    public String getDestinationName(Context context) {
        if (dstStationCode != null && !dstStationCode.equals("")) {
            String name = StationLineData.getNameByStationCode(context, dstStationCode);
            if (!name.equals("")) {
                return name;
            }
        }
        return dstStationName == null ? "" : dstStationName;
    }

    public void setOrigStation(String origStation) {
        this.origStation = origStation;
    }

    public void setOrigStationName(String origStationName) {
        this.origStationName = origStationName;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Marks the train valid when it carries a train number and the station it is at.
     */
    public void updateState() {
        valid = trainNo != null && !trainNo.equals("") && stationName != null && !stationName.equals("");
    }

    @Override
    public String toString() {
        return "TrainInfo{" +
                "line='" + line + '\'' +
                ", trainNo='" + trainNo + '\'' +
                ", trainP='" + trainP + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", status=" + status +
                ", statusName='" + statusName + '\'' +
                ", direction=" + direction +
                ", express='" + express + '\'' +
                ", dstStationCode='" + dstStationCode + '\'' +
                ", dstStationName='" + dstStationName + '\'' +
                ", origStation='" + origStation + '\'' +
                ", origStationName='" + origStationName + '\'' +
                ", location=" + location +
                ", last='" + last + '\'' +
                ", valid=" + valid +
                ", congestionSupported=" + congestionSupported +
                '}';
    }
}
