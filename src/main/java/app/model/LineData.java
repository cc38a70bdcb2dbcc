/*
 * Plain holder for one subway line: name, code, colour as an int and as a string, area, names used
 * by outside services, and an active flag.
 */
package app.model;

public class LineData {

    public String lineName;
    public String lineCode;
    public int lineColorCode;
    public String lineColorCodeStr;

    public String areaCd;
    public String seoulApiName;
    public String seoulRouteName;
    public String gugtobuLineName;
    public String active;

    /**
     * True only for exactly "Y"; null, "N", "y" or any other text counts as inactive.
     */
    public boolean isActive() {
        if(active == null) return false;
        return active.equals("Y");
    }

    @Override
    public String toString() {
        // The text omits active, so two lines that differ only in that flag print the same.
        return "LineDataVo{" +
                "lineName='" + lineName + '\'' +
                ", lineCode='" + lineCode + '\'' +
                ", lineColorCode=" + lineColorCode +
                ", lineColorCodeStr='" + lineColorCodeStr + '\'' +
                ", areaCd='" + areaCd + '\'' +
                ", seoulApiName='" + seoulApiName + '\'' +
                ", seoulRouteName='" + seoulRouteName + '\'' +
                ", gugtobuLineName='" + gugtobuLineName + '\'' +
                '}';
    }
}
