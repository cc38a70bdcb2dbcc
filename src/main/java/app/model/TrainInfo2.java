package app.model;

/**
 * One train row of the real-time line list. Every value is text as received or as mapped by the
 * caller: status "1" approach, "2" arrival, "3" departure; direction "1" up, other values down;
 * type "2" for a train on a branch section, else "0". stationCode is the station the train is at,
 * destinationCode and destName its destination.
 */
public class TrainInfo2 {

    public String lineName;
    public String trainNo;
    public String trainP;
    public String status;
    public String direction;
    public String stationCode;
    public String stationName;
    public String destName;
    public String destinationCode;
    public String express;
    public String type;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public void setTrainP(String trainP) {
        this.trainP = trainP;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getStationCode() {
        return stationCode;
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

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getExpressYn() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TrainInfo2{" +
                "lineName='" + lineName + '\'' +
                ", trainNo='" + trainNo + '\'' +
                ", trainP='" + trainP + '\'' +
                ", status='" + status + '\'' +
                ", direction='" + direction + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", destName='" + destName + '\'' +
                ", destinationCode='" + destinationCode + '\'' +
                ", express='" + express + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
