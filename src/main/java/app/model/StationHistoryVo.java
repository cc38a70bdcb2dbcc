/*
 * Holds one saved station-history entry: start, via and end stations, a single station, and a line
 * with its index. It also carries favourite, save-type, push and update fields, plus area, label,
 * a numeric flag and extra text. It implements Serializable, so Java serialization can write the
 * whole record.
 */
package app.model;

import java.io.Serializable;

public class StationHistoryVo implements Serializable {

	public int idx;
	public String startStnCd;
	public String startStnName;
	public String vidStnCd;
	public String viaStnName;
	public String endStnCd;
	public String endStnName;

	public String stnCd;
	public String stnName;

	public String lineCd;
	public String lineName;
	public int lineIdx;

	public String favoriteYn;
	public String saveType;
	public String isPush;
	public String updateDt;
	public String area;
	public String label;
	public int flag;
	public String extra;

	/**
	 * Leaves out lineName, label, flag and extra, and prints lineCd without the quotes that the
	 * other string fields get.
	 */
	@Override
	public String toString() {
		return "StnHistoryVo{" +
				"idx=" + idx +
				", startStnCd='" + startStnCd + '\'' +
				", startStnName='" + startStnName + '\'' +
				", vidStnCd='" + vidStnCd + '\'' +
				", viaStnName='" + viaStnName + '\'' +
				", endStnCd='" + endStnCd + '\'' +
				", endStnName='" + endStnName + '\'' +
				", stnCd='" + stnCd + '\'' +
				", stnName='" + stnName + '\'' +
				", lineCd=" + lineCd +
				", lineIdx=" + lineIdx +
				", favoriteYn='" + favoriteYn + '\'' +
				", saveType='" + saveType + '\'' +
				", isPush='" + isPush + '\'' +
				", updateDt='" + updateDt + '\'' +
				", area='" + area + '\'' +
				'}';
	}
}
