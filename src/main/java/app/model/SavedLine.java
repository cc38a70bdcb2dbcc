package app.model;

import java.io.Serializable;

public class SavedLine implements Serializable {
    public String lineName;
    public String lineCode;
    public String id;
    public String lineColorCode;
    /**
     * areaCode is the only field with a preset value ("CA"). Every other field starts as null.
     */
    public String areaCode = "CA";
    public String expressCode;
    public String branch;
    public String active;

    /**
     * Same rule as LineData: only the exact "Y" is active.
     */
    public boolean isActive() {
        if(active == null) return false;
        return active.equals("Y");
    }

    @Override
    public String toString() {
        // Labels use snake-case names and omit active.
        return "LineHozonVo{" +
                "lineName='" + lineName + '\'' +
                ", line_code='" + lineCode + '\'' +
                ", line_color_code='" + lineColorCode + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", expressCode='" + expressCode + '\'' +
                ", branch='" + branch + '\'' +
                '}';
    }
}
