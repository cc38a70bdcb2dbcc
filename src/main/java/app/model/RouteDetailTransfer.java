/*
 * Public-field holder for one transfer step on a route: exit info, average time, door, start
 * station code, and the lines before and after the transfer.
 */
package app.model;

public class RouteDetailTransfer {

    public String transferDownInfo;
    public String averageTime;
    public String door;
    public String startStationCode;
    public String beforeLine;
    public String afterLine;

    @Override
    public String toString() {
        // The labels transDownInfo and timeavg differ from the names of the fields they print.
        return "RouteDetailTransferVoEn{" +
                "transDownInfo='" + transferDownInfo + '\'' +
                ", timeavg='" + averageTime + '\'' +
                ", door='" + door + '\'' +
                ", startStationCode='" + startStationCode + '\'' +
                ", beforeLine='" + beforeLine + '\'' +
                ", afterLine='" + afterLine + '\'' +
                '}';
    }

}
