/*
 * Models one station node of a subway map and offers static lookups over the default area's
 * station list from StationUtil.getLineList. A node can sit on several lines. stationCode,
 * stationLine and stationLineGbn are read at the same index, railPortalCode and railLineCd are
 * paired by index, and stationIndex picks the entry in use, including the matching neighbour in
 * prevStations and nextStations. buildDisplayMap walks those neighbours to build five display
 * names around a station. Every array setter except setGugtobuCode copies its argument, so later
 * changes to the caller's array do not reach this object.
 */
package app.model;

import android.content.Context;
import android.graphics.PointF;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StationLineData {
	/**
	 * One shared instance, also returned by getInstance. Its fields are public and mutable, so a
	 * write to it is seen by every holder.
	 */
	public static final StationLineData EMPTY = new StationLineData();

	public float distance;
	/**
	 * Index into the per-line arrays and the neighbour arrays for the line this node is shown on;
	 * it defaults to 0.
	 */
	public int stationIndex = 0;
	public String node = null;
	public String stationName = null;
	public String stationNameLanguage = null;
	/**
	 * Neighbour node ids. When they are present, buildDisplayMap looks neighbours up by these ids
	 * instead of using the stored prevStations or nextStations.
	 */
	public String [] preNode = null;
	public String [] nextNode = null;
	public PointF pointF = null;

	public String [] stationCode = null;
	public String [] stationLineGbn = null;
	public String routeStationCode = null;
	public String [] exitStationCode = null;
	public String [] stationLine = null;
	/**
	 * Neighbour objects indexed by line and read at stationIndex. The copy methods return new
	 * arrays that still share these objects.
	 */
	public StationLineData [] nextStations = null;
	public StationLineData [] prevStations = null;
	public String space = null;
	public String congestionSupportYn = null;
	public int offSetX = 0;
	public int offSetY = 0;
	public String [] gpsX = null;
	public String [] gpsY = null;
	public String [] railCd = null;
	public String [] railLineCd = null;
	public String [] downDoorInfo = null;
	public String [] railPortalCode = null;
	public String [] gugtobuCode = null;

	public int changeStationCount = 0;

	/**
	 * Left null until queryLines runs; each call to queryLines replaces it with a new repository.
	 */
	public SubwayRepository dbHelper;

	/**
	 * Read by setStationCodes, so it must be set before codes are parsed. The default "CA" turns
	 * on zero-padding of short codes.
	 */
	public String country = "CA";



	/**
	 * Returns the first station whose code list contains stationCode. The name is the Korean-side
	 * stationName when the context locale is Korean, else stationNameLanguage. For example, a
	 * station with codes {"0123","0456"} matches "0456". If no station matches, the result is "".
	 * The context is used only for the locale check.
	 */
	public static String getNameByStationCode(Context context, String stationCode) {
		ArrayList lines = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
			for (int i = 0 ; i < lines.size() ; i ++) {
				StationLineData station = (StationLineData)lines.get(i);
				for (int j = 0 ; j < station.copyStationCodes().length ; j ++) {
					if(station.copyStationCodes()[j].equals(stationCode)) {
						return LocaleUtil.isKorean(context)?station.getStationName(): station.getStationNameLanguage();
					}
				}
			}
		return "";
	}
	/**
	 * Matches on the Korean-side name exactly, then returns the first match's name in the
	 * context's language, or "" when there is no match.
	 */
	public static String getNameByName(Context context, String stationNameKo) {
		ArrayList lines = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
			for (int i = 0 ; i < lines.size() ; i ++) {
				StationLineData station = (StationLineData)lines.get(i);
				if(stationNameKo.equals(station.getStationName())) {
					return LocaleUtil.isKorean(context)?station.getStationName(): station.getStationNameLanguage();
				}
			}
		return "";
	}



	/**
	 * Uses the same code scan as getNameByStationCode but returns stationName with no locale
	 * check, or "" when no station matches.
	 */
	public static String findNameByCode(String stationCode){
		ArrayList lines = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
			for (int i = 0 ; i < lines.size() ; i ++) {
				StationLineData station = (StationLineData)lines.get(i);
				for (int j = 0 ; j < station.copyStationCodes().length ; j ++) {
					if(station.copyStationCodes()[j].equals(stationCode)) {
						return station.getStationName() ;
					}
				}
			}
		return "";
	}

	/**
	 * Matches a station only when the portal code and the line code both match at the same index
	 * j. The loop bound comes from copyRailPortalCode, which gives an empty array for a null
	 * field, so such stations are skipped. railLineCd is read directly at j, so it must be at
	 * least as long as railPortalCode.
	 */
	public static String findNameByLineAndCode(String portalCode,String lineCd){
		ArrayList lines = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
			for (int i = 0 ; i < lines.size() ; i ++) {
				StationLineData station = (StationLineData)lines.get(i);
				for (int j = 0 ; j < station.copyRailPortalCode().length ; j ++) {
					String portalCode2 = station.copyRailPortalCode()[j];
					String lineCd2 = station.getRailLineCd()[j];
					if(lineCd.equals(lineCd2)&&portalCode2.equals(portalCode)) {
						return station.getStationName() ;
					}
				}
			}
		return "";
	}

	/**
	 * Returns 1 for "0", 2 for "1" and 3 for any other string. A null type throws
	 * NullPointerException.
	 */
	public static int toDirectionType(String type) {
		return type.equals("0")? 1
				: (type.equals("1")?2
				:3);
	}

	/**
	 * Maps a line code to a short label by exact match. For example, "1003" gives "3", "1070"
	 * gives "I2" and "1032" gives "XA". Any code not listed gives "0", and a null code throws on
	 * the first equals.
	 */
	public static String convertLineCode(String lineCode) {
		if(lineCode.equals("1001")) return "1";
		if(lineCode.equals("1002")) return "2";
		if(lineCode.equals("1003")) return "3";
		if(lineCode.equals("1004")) return "4";
		if(lineCode.equals("1005")) return "5";
		if(lineCode.equals("1006")) return "6";
		if(lineCode.equals("1007")) return "7";
		if(lineCode.equals("1008")) return "8";
		if(lineCode.equals("1009")) return "9";
		if(lineCode.equals("1063")) return "K";
		if(lineCode.equals("1065")) return "A";
		if(lineCode.equals("1067")) return "G";
		if(lineCode.equals("1069")) return "I";
		if(lineCode.equals("1075")) return "SU";
		if(lineCode.equals("1077")) return "S";
		if(lineCode.equals("1070")) return "I2";
		if(lineCode.equals("1092")) return "UI";
		else if(lineCode.equals("1032")) return "XA";
		else return "0";
	}
	public static StationLineData getInstance() {
		return StationLineData.EMPTY;
	}
	public StationLineData() {
	}

	/**
	 * Any type above 1 gives "T"; 1, 0 and negative values give "N".
	 */
	public static String toTypeCode(int type) {
		return type > 1? "T": "N";
	}

	/**
	 * Returns the line at stationIndex. If stationLine is null, the length check throws inside the
	 * try, a warning is logged and "0" is returned. Only NullPointerException is caught, so an
	 * index past the end of the array still throws.
	 */
	public String getCurrentLine(){
		try {
			String [] line = this.stationLine.length > 0? this.stationLine : new String[]{};
			return line [stationIndex];
		} catch (NullPointerException e) {
			Logger.warn("StationLineData", "error 347 >> " + e.toString());
			return "0";
		}

	}

	/**
	 * Returns the first index whose line equals lineCode, or 0 when none does, so a miss reads the
	 * same as a match at index 0. For example, lines {"2","7"} give 1 for "7" and 0 for "9".
	 */
	public int indexOfLine(String lineCode) {
		int index = 0;
		for(int i = 0; i < this.stationLine.length; i++) {
			if(lineCode.equals(this.stationLine[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns null when unset. Otherwise it gives a new array holding the same StationLineData
	 * objects, so changing an element's fields changes the shared neighbour.
	 */
	public StationLineData[] copyPrevStations() {

		StationLineData [] data = null;
		if(prevStations != null) {
			data = new StationLineData[prevStations.length];
			System.arraycopy(prevStations, 0, data, 0, prevStations.length);
		}

		return data;
	}

	public StationLineData[] copyNextStations() {
		StationLineData [] data = null;
		if(nextStations != null) {
			data = new StationLineData[nextStations.length];
			System.arraycopy(nextStations, 0, data, 0, nextStations.length);
		}

		return data;
	}

	public String [] copyStationLine() {
		String [] data = null;
		if(stationLine != null) {
			data = new String[stationLine.length];
			System.arraycopy(stationLine, 0, data, 0, stationLine.length);
		}
		return data;
	}

	/**
	 * Only the exact value "Y" counts; null or any other string gives false.
	 */
	public boolean isCongestionSupported() {
		return  (this.congestionSupportYn != null && this.congestionSupportYn.equals("Y"));
	}

	/**
	 * True only for "7", "8", "9", "XA" and "XA2". buildDisplayMap mirrors its positions for these
	 * lines. Switching on a null string throws NullPointerException.
	 */
	public boolean isSpecialLine(String lineCode) {

		switch (lineCode) {
			case "7":
			case "8":
			case "9":
			case "XA":
			case "XA2":
				return true;
			default:
				return false;
		}
	}

	public void setCountry(String country) {
		this.country = country;
	}
	public void setCongestionSupportYn(String s) {
		this.congestionSupportYn = s;
	}

	/**
	 * Copies element by element. A null argument throws on .length before the field is touched.
	 */
	public void setDownDoorInfo(String[] infos) {
		String[] info = new String[infos.length];
		for (int i = 0; i < infos.length; i ++) {
			info[i] = infos[i];
		}
		this.downDoorInfo = info;
	}

	public void setExitStationCode(String[] exitStationCodes) {
		this.exitStationCode = new String[exitStationCodes.length];
		System.arraycopy(exitStationCodes, 0, this.exitStationCode, 0, exitStationCodes.length);
	}

	public void setGpsX(String[] gpsXs){
		String[] gpsX = new String[gpsXs.length];
		for(int i = 0; i < gpsXs.length; i++){
			gpsX[i] = gpsXs[i];
		}
		this.gpsX = gpsX;
	}
	public void setGpsY(String[] gpsYs){
		String[] gpsY = new String[gpsYs.length];
		for(int i = 0; i < gpsYs.length; i++){
			gpsY[i] = gpsYs[i];
		}
		this.gpsY = gpsY;
	}
	/**
	 * Stores the caller's array itself, so later writes to that array show through this field and
	 * through getGugtobuCode.
	 */
	public void setGugtobuCode(String[] codes) {
		this.gugtobuCode = codes;
	}

	public void setNextNode(String[] nextNodes) {
		this.nextNode = new String[nextNodes.length];
		System.arraycopy(nextNodes, 0, this.nextNode, 0, nextNodes.length);
	}

	public void setNode(String node) {
		this.node = node;
	}


	public void setPointF(PointF pointF) {
		this.pointF = pointF;
	}

	public void setPreNode(String[] preNodes) {
		this.preNode = new String[preNodes.length];
		System.arraycopy(preNodes, 0, this.preNode, 0, preNodes.length);
	}

	public void setRailCd(String[] railCds){
		String[] railCd = new String[railCds.length];
		for(int i = 0; i < railCds.length; i++){
			railCd[i] = railCds[i];
		}
		this.railCd = railCd;
	}

	public void setRailLineCd(String[] railLineCds){
		String[] railLineCd = new String[railLineCds.length];
		for(int i = 0; i < railLineCds.length; i++){
			railLineCd[i] = railLineCds[i];
		}
		this.railLineCd = railLineCd;
	}

	public void setRailPortalCode(String[] portals) {
		String[] railPortalCode = new String[portals.length];
		for(int i = 0; i < portals.length; i++){
			railPortalCode[i] = portals[i];
		}
		this.railPortalCode = railPortalCode;
	}
	// 전철역코드 ("code%gbn"; in "CA" codes shorter than 4 digits get a leading zero)
	public void setStationCodes(String[] stationcodes) {
		// Both arrays are replaced at the argument's length before parsing starts, so they always
		// match each other in length.
		this.stationCode = new String[stationcodes.length];
		this.stationLineGbn = new String[stationcodes.length];
		for (int i = 0, c = stationcodes.length; i < c; i++) {
			// For example, with country "CA", "123%2" gives code "0123" and gbn "2", and "1234"
			// gives "1234" and gbn "0". Only one zero is ever added, so "12" becomes "012".
			// Because split drops trailing empty parts, "123%" also gets gbn "0", as does any
			// entry with more than one '%'.
			String [] code = stationcodes[i].split("[%]");
			if(this.country.equals("CA")) {
				this.stationCode[i] = (code[0].length() < 4? "0" :"") +code[0];
			}else {
				this.stationCode[i] = code[0];
			}
			if(code.length == 2) {
				stationLineGbn[i] = code[1];
			}else {
				stationLineGbn[i] = "0";
			}
		}
	}

	public void setStationIndex(int stationIndex) {
		this.stationIndex = stationIndex;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getCountry() {
		return this.country;
	}
	public void setStationNameLanguage(String stationNameLanguage) {
		this.stationNameLanguage = stationNameLanguage;
	}

	/**
	 * Returns a copy. When downDoorInfo is null, the NullPointerException is caught and logged
	 * before info is replaced, so the result is the empty array and never null.
	 */
	public String [] getDownDoorInfo() {
		String[] info = new String[] {};
		try {
			info = new String[this.downDoorInfo.length];
			if(info.length > 0) {
				for (int i = 0, c = info.length; i < c; i++) {
					info[i] = this.downDoorInfo[i];
				}
			}
		} catch (NullPointerException e) {
			Logger.warn("TAG", "error 1269 > " + e.toString());
		}

		return info;
	}

	/**
	 * Copies the array but shares the StationLineData elements; a null argument throws before the
	 * field changes.
	 */
	public void setPrevStations(StationLineData [] prevStaionLineData) {
		this.prevStations = new StationLineData[prevStaionLineData.length];
		System.arraycopy(prevStaionLineData, 0, this.prevStations, 0, prevStaionLineData.length);
	}

	public void setNextStations(StationLineData [] nextStationLineData) {
		this.nextStations = new StationLineData[nextStationLineData.length];
		System.arraycopy(nextStationLineData, 0, this.nextStations, 0, nextStationLineData.length);

	}

	public void setStationLine(String[] stationLine){
		String [] stnLine = new String[stationLine.length];
		for(int i = 0, c = stationLine.length; i < c; i++) {
			stnLine[i] = stationLine[i];
		}
		this.stationLine = stnLine;
	}


	public String[] getGpsX(){
		return this.gpsX;
	}

	public String[] getGpsY(){
		return this.gpsY;
	}
	public String [] getGugtobuCode() {
		return this.gugtobuCode;
	}



	/**
	 * Each call builds a new repository from the context, stores it in dbHelper and returns that
	 * repository's line stations for areaCode.
	 */
	public ArrayList queryLines(Context context, String areaCode){
		this.dbHelper = new SubwayRepository(context);
		return this.dbHelper.getLineStations(areaCode);
	}

	/**
	 * Returns null when unset. buildDisplayMap relies on this null to choose the stored
	 * nextStations over a lookup by node.
	 */
	public String [] copyNextNode() {
		String [] data = null;
		if(nextNode != null) {
			data = new String[nextNode.length];
			System.arraycopy(nextNode, 0, data, 0, nextNode.length);
		}

		return data;
	}

	public String getNode() {
		return node;
	}

	public String [] copyPreNode(){
		String [] data = null;
		if(preNode != null) {
			data = new String[preNode.length];
			System.arraycopy(preNode, 0, data, 0, preNode.length);
		}
		return data;
	}

	public String[] getRailCd(){
		return this.railCd;
	}

	public String [] getRailLineCd(){
		return this.railLineCd;
	}

	/**
	 * Unlike the other copy methods, this returns an empty array rather than null when the field
	 * is null or empty. That lets loops over the result run zero times.
	 */
	public String [] copyRailPortalCode() {
		String [] info = new String[] {};
		try {
			if(this.railPortalCode.length > 0) {
				info = new String[this.railPortalCode.length];
				for (int i = 0, c = info.length; i < c; i++) {
					info[i] = this.railPortalCode[i];
				}
			}
		} catch (NullPointerException e) {
			Logger.debug("TAG", "error 99 "+ e.toString());
		}
		return info;
	}



	/**
	 * Builds a map of display names around stationLineData in the context's language. Key 0 is two
	 * stops back, 1 the previous stop, 2 the station itself, 3 the next stop and 4 two stops
	 * ahead, and a missing neighbour shows "-". The method reads the argument's data; from this
	 * object it uses only isSpecialLine.
	 */
	public HashMap buildDisplayMap(Context context, StationLineData stationLineData) {
		HashMap<Integer, Serializable> roundMap = new HashMap<>();
		boolean isK = LocaleUtil.isKorean(context);
		if(stationLineData != null) {

			// This is the code on the current line. The fixed overrides below test it.
			String code = stationLineData.copyStationCodes()[stationLineData.getStationIndex()];

			try {
				roundMap.put(2,  isK?stationLineData.getStationName():stationLineData.getStationNameLanguage());
				StationLineData[] frontList = stationLineData.copyPrevStations();
				if(frontList != null){
					// The previous station is read at the current station's own stationIndex, so
					// prevStations must be indexed by line in the same way as stationCode.
					roundMap.put(1, isK?frontList[stationLineData.getStationIndex()].getStationName(): frontList[stationLineData.getStationIndex()].getStationNameLanguage());
					// preStationLineData is the shared object, not a copy, so its neighbours and
					// line index are looked up here without being set on it.
					StationLineData preStationLineData = frontList[stationLineData.getStationIndex()];
					StationLineData [] prePrevStations = preStationLineData.copyPrevStations();
					int preIndex = preStationLineData.getStationIndex();
					// When the previous station lists neighbour node ids, each id is looked up
					// afresh to get two-back. preIndex is then set to the first index of the
					// previous station whose line equals the current line, so its preNode must be
					// ordered by line too. Otherwise its stored prevStations and stationIndex are
					// used.
					if(preStationLineData.copyPreNode() != null) {
						StationLineData [] lineData = new StationLineData[preStationLineData.copyPreNode().length];
						for(int i = 0; i < preStationLineData.copyPreNode().length; i++){
							lineData [i] = new StationLineData();
							lineData[i] = StationUtil.findStation(context,StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, preStationLineData.copyPreNode()[i]);
						}
						prePrevStations = lineData;
						for(int i = 0; i < preStationLineData.copyStationCodes().length; i++) {
							if(preStationLineData.copyStationLine()[i].equals(stationLineData.copyStationLine()[stationLineData.getStationIndex()])) {
								preIndex = i;
								break;
							}
						}
					}
					// Two-back shows "-" only when the previous station has neither node ids nor
					// stored prevStations.
					if(prePrevStations != null)
						roundMap.put(0, isK? prePrevStations[preIndex].getStationName():prePrevStations[preIndex].getStationNameLanguage());
					else
						roundMap.put(0, "-");
				}else{
					roundMap.put(1, "-");
				}
				StationLineData [] data = stationLineData.copyNextStations();
				if(data != null) {
					roundMap.put(3, isK? data[stationLineData.getStationIndex()].getStationName():data[stationLineData.getStationIndex()].getStationNameLanguage());
					// Same as above: the shared neighbour object is left unchanged.
					StationLineData nextStationLineData =  data[stationLineData.getStationIndex()];
					StationLineData [] nextNextStations = nextStationLineData.copyNextStations();
					int nextIndex = nextStationLineData.getStationIndex();

					if(nextStationLineData.copyNextNode() != null) {
						// For nodes "289" and "140", the lookup by node is skipped and the next
						// station's stored nextStations and stationIndex give two-ahead.
						if(!stationLineData.getNode().equals("289") && !stationLineData.getNode().equals("140")){
							StationLineData [] lineData2 = new StationLineData[nextStationLineData.copyNextNode().length];
							for(int i = 0; i < nextStationLineData.copyNextNode().length; i++){
								lineData2[i] = new StationLineData();
								lineData2[i] = StationUtil.findStation(context,StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, nextStationLineData.copyNextNode()[i]);
							}
							nextNextStations = lineData2;
							for(int i = 0; i < nextStationLineData.copyStationCodes().length; i++) {
								if(nextStationLineData.copyStationLine()[i].equals(stationLineData.copyStationLine()[stationLineData.getStationIndex()])) {
									nextIndex = i;
									break;
								}
							}
						}
					}
					if(nextNextStations != null)
						roundMap.put(4, isK? nextNextStations[nextIndex].getStationName():nextNextStations[nextIndex].getStationNameLanguage());
					else
						roundMap.put(4, "-");
				}else{
					roundMap.put(3, "-");
				}



				// These fixed overrides run after the lookups, so they replace looked-up names. By
				// operator precedence, code "2611" counts only with gbn "2", and codes "2612" to
				// "2616" count on any gbn; all of them blank both back slots. "2612" also gets a
				// fixed two-ahead name, and "1703" at line index 1 gets fixed next and two-ahead
				// names.
				if(code.equals("2611") && stationLineData.copyStationLineGbn()[stationLineData.getStationIndex()].equals("2") ||
						code.equals("2612") || code.equals("2613") || code.equals("2614") || code.equals("2615") || code.equals("2616")) {
					roundMap.put(0, "-");
					roundMap.put(1, "-");
				}
				if(code.equals("2612")) {
					roundMap.put(4, "새절");
				}
				if(code.equals("1703") && stationLineData.getStationIndex() == 1) {
					roundMap.put(3, "독산");
					roundMap.put(4, "가산디지털단지");
				}

			} catch (NullPointerException e) {
				// Keys put before the failure are kept. A partial map can therefore come back with
				// some slots absent rather than set to "-".
				Logger.error("StationLineData", "error 973 " + e.toString());
			}
		}

		Map<Integer, Serializable> roundMap_ = new HashMap<>();

		// on these lines the positions are mirrored (0<->4, 1<->3)
		if(roundMap.size() > 0 && this.isSpecialLine(stationLineData.copyStationLine()[stationLineData.getStationIndex()])) {
			// Mirroring writes into a separate map so that keys read from roundMap are never
			// overwritten during the walk. For example, {0:A,1:B,2:C,3:D,4:E} becomes
			// {4:A,3:B,2:C,1:D,0:E}.
			Iterator iter = roundMap.keySet().iterator();
			while(iter.hasNext()) {
				int key = (int)iter.next();
				String value = (String)roundMap.get(key);
				if(key == 0) {
					roundMap_.put(4, value);
				}else if(key == 1) {
					roundMap_.put(3, value);
				}else if(key == 2) {
					roundMap_.put(2, value);
				}else if(key == 3) {
					roundMap_.put(1, value);
				}else if(key == 4) {
					roundMap_.put(0, value);
				}
			}
		}

		// The mirrored map has entries only when roundMap was non-empty and the line was special.
		// Otherwise the original map is returned, and it is empty when stationLineData was null.
		Map<Integer, Serializable> roundMap__ = roundMap_.size() > 0? roundMap_: roundMap;
		return (HashMap) roundMap__;
	}


	/**
	 * Returns null when unset. The static finders take .length of the result directly.
	 */
	public String [] copyStationCodes() {
		String [] data = null;
		if(stationCode != null) {
			data = new String[stationCode.length];
			System.arraycopy(stationCode, 0, data, 0, stationCode.length);
		}
		return data;
	}

	public int getStationIndex() {
		return stationIndex;
	}
	/**
	 * Neighbour arrays, dbHelper and country are left out, so printing does not walk into other
	 * StationLineData objects.
	 */
	@Override
	public String toString() {
		return "StationLineData{" +
				"distance=" + distance +
				", mStationIndex=" + stationIndex +
				", mNode='" + node + '\'' +
				", mStationName='" + stationName + '\'' +
				", mStationNameLanguage='" + stationNameLanguage + '\'' +
				", mPreNode=" + (preNode == null ? "null" : Arrays.toString(preNode)) +
				", mNextNode=" + (nextNode == null ? "null" : Arrays.toString(nextNode)) +
				", mPointF=" + pointF +
				", mStationCode=" + (stationCode == null ? "null" : Arrays.toString(stationCode)) +
				", mStationLineGbn=" + (stationLineGbn == null ? "null" : Arrays.toString(stationLineGbn)) +
				", mRouteStationCode='" + routeStationCode + '\'' +
				", mExitStationCode=" + (exitStationCode == null ? "null" : Arrays.toString(exitStationCode)) +
				", mStationLine=" + (stationLine == null ? "null" : Arrays.toString(stationLine)) +
				", mSpace='" + space + '\'' +
				", mOffSetX=" + offSetX +
				", mOffSetY=" + offSetY +
				", gpsX=" + (gpsX == null ? "null" : Arrays.toString(gpsX)) +
				", gpsY=" + (gpsY == null ? "null" : Arrays.toString(gpsY)) +
				", railCd=" + (railCd == null ? "null" : Arrays.toString(railCd)) +
				", railLineCd=" + (railLineCd == null ? "null" : Arrays.toString(railLineCd)) +
				", downDoorInfo=" + (downDoorInfo == null ? "null" : Arrays.toString(downDoorInfo)) +
				", railpotalCode=" + (railPortalCode == null ? "null" : Arrays.toString(railPortalCode)) +
				", gugtobuCode=" + (gugtobuCode == null ? "null" : Arrays.toString(gugtobuCode)) +
				", mChangeStationCount=" + changeStationCount +
				", congestionSupportYn=" + congestionSupportYn +
				'}';
	}
	public String [] copyStationLineGbn(){
		String [] stationLine = null;
		if(this.stationLineGbn != null) {
			stationLine = new String[this.stationLineGbn.length];
			System.arraycopy(this.stationLineGbn, 0, stationLine, 0, this.stationLineGbn.length);
		}
		return stationLine;
	}

	/**
	 * Returns the line at the first index whose code equals stationCode, or "" if none does. Codes
	 * are stored in their padded form, so with country "CA" a lookup of "123" will not match a
	 * stored "0123".
	 */
	public String getStationLineByCode(String stationCode) {
		String stationLine = "";
		for(int i = 0, c = this.stationCode.length; i < c; i++) {
			if(stationCode.equals(this.stationCode[i])) {
				stationLine = this.stationLine[i];
				break;
			}
		}

		return stationLine;
	}

	/**
	 * Never returns null; an unset name reads as "".
	 */
	public String getStationName() {

		return this.stationName != null? this.stationName : "";
	}
	public String getStationNameLanguage() {
		return this.stationNameLanguage != null? this.stationNameLanguage: "";
	}
	/**
	 * Keeps the text before the first '(', so "Name(Line)" gives "Name" and a name without '(' is
	 * returned whole. Unlike getStationName, it reads the field directly, so a null name throws.
	 */
	public String getBaseStationName() {
		return this.stationName.split("\\(")[0];
	}
}
