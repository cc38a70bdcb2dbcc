/*
 * Serializable record of a saved line, with an active flag and a way to copy the line onto another
 * branch.
 */
package app.model;

import java.io.Serializable;

public class SavedLine implements Serializable {
    public String lineName;
    public String lineCode;
    public String id;
    public String lineColorCode;
    /**
     * Every new instance starts in area "CA", and that includes copies made by onBranch.
     */
    public String areaCode = "CA";
    public String expressCode;
    public String branch;
    public String active;

    /**
     * Active only for exactly "Y"; null counts as inactive.
     */
    public boolean isActive() {
        if(active == null) return false;
        return active.equals("Y");
    }

    /**
     * A copy with this line's name, code and colour on another branch; this line stays as it is.
     */
    public SavedLine onBranch(String branch) {
        // id, expressCode and active are not copied. The copy's active is null, so its isActive
        // returns false, and its areaCode is the default rather than the source's.
        SavedLine copy = new SavedLine();
        copy.lineName = lineName;
        copy.lineCode = lineCode;
        copy.lineColorCode = lineColorCode;
        copy.branch = branch;
        return copy;
    }

    @Override
    public String toString() {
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
