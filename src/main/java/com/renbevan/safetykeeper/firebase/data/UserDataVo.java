/*
 * Plain data holder for one device record: identifiers, model, app and OS versions, messaging key,
 * market type, update date text and apdbVer, each a String with a matching getter and setter. The
 * fields are public, so code can read or write them directly as well as through the accessors, and
 * nothing is validated or converted.
 */
package com.renbevan.safetykeeper.firebase.data;

public class UserDataVo {
	public String imei;
	public String phone;
	public String model;
	public String version;
	public String osType;
	public String osVersion;
	public String gcmKey;
	public String marketType;
	/**
	 * Held as text; no date parsing or formatting happens here.
	 */
	public String updateDt;
	
	public String apdbVer;

	public String getImei() {
		return imei;
	}
	public String getPhone() {
		return phone;
	}
	public String getModel() {
		return model;
	}
	public String getVersion() {
		return version;
	}
	public String getOsType() {
		return osType;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getGcmKey() {
		return gcmKey;
	}
	
	public String getMarketType() {
		return marketType;
	}
	public String getUpdateDt() {
		return updateDt;
	}
	public String getApdbVer() {
		return apdbVer;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setGcmKey(String gcmKey) {
		this.gcmKey = gcmKey;
	}
	
	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}
	public void setUpdateDt(String updateDt) {
		this.updateDt = updateDt;
	}
	public void setApdbVer(String apdbVer) {
		this.apdbVer = apdbVer;
	}

	
}
