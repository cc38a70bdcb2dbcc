/*
 * Mutable record for one train and station reading: line, train codes, station names and codes,
 * direction, status, beacon major, minor and battery, and complaint data. Fields are public and
 * are also reached through plain setters and getters. Only setTrainCount, setTrainIndex and
 * toggleDirection do more than store or return a value. Several string fields start at placeholder
 * values rather than null, so readers see those until a setter runs, and toString prints every
 * field for logging.
 */
package app.metro;

import org.json.JSONArray;

import app.dialog.Logger;

/**
 * 호선, 열차번호, ssid, 열차위치, 열차도착년월일시분초, 맥어드레스, 사진경로, 열차칸수, 열차인덱스,민원종류
 *
 */
public class MetroDatabaseVO
{
    public final String tag = getClass().getSimpleName();

    /**
     * Line starts at "0", and train code and train number start at "0000", so unset values print
     * as these rather than as null.
     */
    public String m_sLine = "0";
    public String m_sTrainC = "0000";
    public String m_SSID;
    public String m_sTrainP;
    public String m_sTrainY = "0000";
    public String m_MAC;
    public String m_sPhotoPath;
    public int m_sTrainCnt;
    public int m_sTrainIndex;
    public String m_nComplaintType;
    /**
     * -100 is the starting RSSI; no setter in this class changes it.
     */
    public int m_RSSI = -100;
    public int m_CheckIndex1;
    public int m_CheckIndex2;
    public String m_ComplaintInfoTxt;
    public int m_nFrontGbn = -1;
    public String m_stnNm;
    public String m_stnCd;
    /**
     * Stays "N" until setExpress replaces it.
     */
    public String express = "N";
    public String dstStnNm;
    public String dstStn;
    public String orgStn;			// 열차 현위치 코드
    public String orgStnNm;		// 열차 현위치 명
    public int m_nSts = 0;			// 열차상태(열차도착/열차출발)
    public int m_nDir = 0;			// 열차방향(상행/하행)
    /**
     * major, minor and battery start as empty strings, so they print as "" rather than "null"
     * until a caller assigns null.
     */
    public String major = "";
    public String minor = "";
    public String battery = "";
    /**
     * confusion has no setter here and is read only through getConfusion. confusions is set and
     * read as a whole JSONArray.
     */
    public String confusion;
    public JSONArray confusions;



    public MetroDatabaseVO()
    {

    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setCheckIndex1(int checkIndex1) {
        this.m_CheckIndex1 = checkIndex1;
    }

    public void setCheckIndex2(int checkIndex2) {
        this.m_CheckIndex2 = checkIndex2;
    }

    public void setComplaintType(String complaintType) {
        this.m_nComplaintType = complaintType;
    }

    public void setConfusions(JSONArray confusions) {
        this.confusions = confusions;
    }

    /**
     * Narrows m_nDir to one of two values: 1, 3 and 5 become 1, and anything else, including the
     * default 0 or 4, becomes 2. For example, 3 gives 1 and 4 gives 2. The new value is returned,
     * and a second call leaves it unchanged.
     */
    public int toggleDirection() {
        int i = this.m_nDir;
        if(i == 1 || i == 3 || i == 5) {
            this.m_nDir = 1;
        }
        else {
            this.m_nDir = 2;
        }
        return this.m_nDir;
    }

    /**
     * Stores the value as given; unlike toggleDirection, it does not limit it to 1 or 2.
     */
    public void setDirection(int direction) {
        this.m_nDir = direction;
    }

    public void setDstStation(String dstStation) {
        this.dstStn = dstStation;
    }

    public void setDstStationName(String dstStationName) {
        this.dstStnNm = dstStationName;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setFrontGbn(int frontGbn) {
        this.m_nFrontGbn = frontGbn;
    }

    public void setLine(String line) {
        this.m_sLine = line;
    }

    public void setMac(String mac) {
        this.m_MAC = mac;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setOrgStation(String orgStation) {
        this.orgStn = orgStation;
    }

    public void setOrgStationName(String orgStationName) {
        this.orgStnNm = orgStationName;
    }

    public void setPhotoPath(String photoPath)
    {
        this.m_sPhotoPath = photoPath;
    }

    public void setStationCode(String stationCode) {
        this.m_stnCd = stationCode;
    }

    public void setStationName(String stationName) {
        this.m_stnNm = stationName;
    }

    public void setStatus(int status) {
        this.m_nSts = status;
    }

    public void setTrainCode(String trainCode) {
        this.m_sTrainC = trainCode;
    }

    /**
     * Parses a decimal string: "8" gives 8, while "8a", an empty string or null throws
     * NumberFormatException inside, which sets 0 and logs an error.
     */
    public void setTrainCount(String trainCount) {
        try {
            this.m_sTrainCnt = Integer.parseInt(trainCount);
        }
        catch (NumberFormatException e) {
            Logger.error(tag,this.getClass().getSimpleName()+" NumberFormatException Error!! ");
            this.m_sTrainCnt = 0;
        }
    }

    /**
     * Uses the same parsing rule as setTrainCount. A value that won't parse sets the index to 0
     * rather than keeping the earlier one.
     */
    public void setTrainIndex(String trainIndex) {
        try {
            this.m_sTrainIndex = Integer.parseInt(trainIndex);
        }
        catch (NumberFormatException e) {
            Logger.error(tag,this.getClass().getSimpleName()+" NumberFormatException Error!! ");
            this.m_sTrainIndex = 0;
        }
    }

    public void setTrainPosition(String trainPosition) {
        this.m_sTrainP = trainPosition;
    }

    public void setTrainNo(String trainNo) {
        this.m_sTrainY = trainNo;
    }



    /**
     * Returns "" until setBattery is called.
     */
    public String getBattery() {
        return this.battery;
    }

    public int getCheckIndex1() {
        return this.m_CheckIndex1;
    }

    public int getCheckIndex2() {
        return this.m_CheckIndex2;
    }

    /**
     * m_ComplaintInfoTxt has no setter in this class, so this returns null unless the public field
     * is assigned directly.
     */
    public String getComplaintInfo() {
        return this.m_ComplaintInfoTxt;
    }

    public String getComplaintType() {
        return this.m_nComplaintType;
    }

    public String getConfusion() {
        return this.confusion;
    }

    public JSONArray getConfusions() {
        return this.confusions;
    }

    public String getDstStationName() {
        return this.dstStnNm;
    }

    public String getLine() {
        return this.m_sLine;
    }

    public String getOrgStationName() {
        return this.orgStnNm;
    }

    public String getStationName() {
        return this.m_stnNm;
    }

    public int getStatus() {
        return this.m_nSts;
    }

    public String getTrainCode() {
        return this.m_sTrainC;
    }

    /**
     * Returns 0 both when no count was set and when setTrainCount got a string it could not parse.
     */
    public int getTrainCount() {
        return this.m_sTrainCnt;
    }

    public int getTrainIndex() {
        return this.m_sTrainIndex;
    }

    public String getTrainPosition() {
        return this.m_sTrainP;
    }

    /**
     * Returns the m_sTrainY field, which is "0000" until setTrainNo runs.
     */
    public String getTrainNo() {
        return this.m_sTrainY;
    }

    public String getStationCode() {
        return this.m_stnCd;
    }

    @Override
    public String toString() {
        // Lists every field, including tag, in declaration order, but labels major, minor and
        // battery as mMajor, mMinor and mBattery. Nulls print as "null", and the JSONArray prints
        // through its own toString.
        return "MetroDatabaseVO{" +
                "TAG='" + tag + '\'' +
                ", m_sLine='" + m_sLine + '\'' +
                ", m_sTrainC='" + m_sTrainC + '\'' +
                ", m_SSID='" + m_SSID + '\'' +
                ", m_sTrainP='" + m_sTrainP + '\'' +
                ", m_sTrainY='" + m_sTrainY + '\'' +
                ", m_MAC='" + m_MAC + '\'' +
                ", m_sPhotoPath='" + m_sPhotoPath + '\'' +
                ", m_sTrainCnt=" + m_sTrainCnt +
                ", m_sTrainIndex=" + m_sTrainIndex +
                ", m_nComplaintType='" + m_nComplaintType + '\'' +
                ", m_RSSI=" + m_RSSI +
                ", m_CheckIndex1=" + m_CheckIndex1 +
                ", m_CheckIndex2=" + m_CheckIndex2 +
                ", m_ComplaintInfoTxt='" + m_ComplaintInfoTxt + '\'' +
                ", m_nFrontGbn=" + m_nFrontGbn +
                ", m_stnNm='" + m_stnNm + '\'' +
                ", m_stnCd='" + m_stnCd + '\'' +
                ", express='" + express + '\'' +
                ", dstStnNm='" + dstStnNm + '\'' +
                ", dstStn='" + dstStn + '\'' +
                ", orgStn='" + orgStn + '\'' +
                ", orgStnNm='" + orgStnNm + '\'' +
                ", m_nSts=" + m_nSts +
                ", m_nDir=" + m_nDir +
                ", mMajor='" + major + '\'' +
                ", mMinor='" + minor + '\'' +
                ", mBattery='" + battery + '\'' +
                ", confusion='" + confusion + '\'' +
                ", confusions=" + confusions +
                '}';
    }
}
