/*
 * Serializable holder of accessibility details for one station: identifiers, a phone number, text
 * about wheelchair chargers, video phones, faults and safe platforms, and a JSON object of
 * facility descriptions. Fields are set one at a time and read through getters. troubleInfoDesc
 * has a setter but no getter, so it is read through its public field.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WheelChargeData implements Serializable {

    public String stationName;
    public String stationCode;
    public String lineNumCode;
    /**
     * Kept as text, with no check of its format.
     */
    public String phoneNumber;
    public String wheelchairChargerDesc;
    public String videoPhoneDesc;
    public String troubleInfoDesc;
    public String safePlatformDesc;
    /**
     * Held as a live JSONObject; getFacilityDesc returns this same object, so edits made through
     * it change this record.
     */
    public JSONObject facilityDesc;

    public JSONObject getFacilityDesc() {
        return facilityDesc;
    }

    public String getLineNumCode() {
        return lineNumCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSafePlatformDesc() {
        return safePlatformDesc;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getVideoPhoneDesc() {
        return videoPhoneDesc;
    }

    public String getWheelchairChargerDesc() {
        return wheelchairChargerDesc;
    }

    public void setFacilityDesc(JSONObject facilityDesc) {
        this.facilityDesc = facilityDesc;
    }

    public void setLineNumCode(String lineNumCode) {
        this.lineNumCode = lineNumCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSafePlatformDesc(String safePlatformDesc) {
        this.safePlatformDesc = safePlatformDesc;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTroubleInfoDesc(String troubleInfoDesc) {
        this.troubleInfoDesc = troubleInfoDesc;
    }

    public void setVideoPhoneDesc(String videoPhoneDesc) {
        this.videoPhoneDesc = videoPhoneDesc;
    }

    public void setWheelchairChargerDesc(String wheelchairChargerDesc) {
        this.wheelchairChargerDesc = wheelchairChargerDesc;
    }

    @Override
    public String toString() {
        // The labels lineNumCd and WheelChargeDataVO differ from the names used here. facilityDesc
        // prints through JSONObject's own text form, and null fields print as "null".
        return "WheelChargeDataVO{lineNumCd='" + this.lineNumCode + '\'' + ", stationCode='" + this.stationCode + '\'' + ", stationName='" + this.stationName + '\'' + ", phoneNumber='" + this.phoneNumber + '\'' + ", wheelchairChargerDesc='" + this.wheelchairChargerDesc + '\'' + ", videoPhoneDesc='" + this.videoPhoneDesc + '\'' + ", troubleInfoDesc='" + this.troubleInfoDesc + '\'' + ", safePlatformDesc='" + this.safePlatformDesc + '\'' + ", facilityDesc=" + this.facilityDesc + '}';
    }
}
