/*
 * Reads the clock for the current hour and day type, builds the selectable line list from
 * SubwayRepository rows, and checks line codes and station codes against fixed rules. The static
 * checks read the line and the station code at the current station index of a StationLineData.
 */
package app.sollaria;

import android.content.Context;

import app.history.SubwayRepository;
import app.dialog.Logger;
import app.model.SavedLine;
import app.model.StationLineData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class LineListHelper {

	public Context context;
	public SubwayRepository dataSource;

	public LineListHelper(Context context) {
		this.context = context;
		dataSource = new SubwayRepository(context);
	}

	/**
	 * Gives the hour from 0 to 23, taken from a calendar in the default time zone.
	 */
	public int getCurrentHour() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		return hours;
	}

	/**
	 * Sunday maps to 3, Monday to Friday to 1, and Saturday to 2; -1 remains only if DAY_OF_WEEK
	 * returned a value outside these cases.
	 */
	public int getDayType() {
		int dayType = -1;

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		switch (day) {
		case Calendar.SUNDAY:
			dayType = 3;
			break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:
		case Calendar.THURSDAY:
		case Calendar.FRIDAY:
			dayType = 1;
			break;
		case Calendar.SATURDAY:
			dayType = 2;
			break;
		}
		return dayType;
	}

	/**
	 * Puts savedLine first when it is non-null, with no duplicate check against the rows, then
	 * adds one SavedLine for each repository row in order.
	 */
	public ArrayList buildLineList(Context context, SavedLine savedLine, String areaCode) {

		LinkedList lineInfoList = dataSource.selectLineInfoList(context, areaCode);

		ArrayList<SavedLine> lineList = new ArrayList<SavedLine>();
		SavedLine line;

		if (savedLine != null) {
			lineList.add(savedLine);
		}

		for (int i = 0; i < lineInfoList.size(); i++) {
			LinkedHashMap lineInfoMap = (LinkedHashMap) lineInfoList.get(i);

			line = new SavedLine();
			// Each row must carry these four keys with non-null values, or toString throws
			// NullPointerException. congestion_support_yn is optional, and active keeps its
			// default when that key is absent.
			line.lineName = lineInfoMap.get("line_name").toString();
			line.lineCode = lineInfoMap.get("line_code").toString();
			line.lineColorCode = lineInfoMap.get("line_color_code").toString();
			line.areaCode = lineInfoMap.get("area_cd").toString();

			if (lineInfoMap.containsKey("congestion_support_yn")) {
				line.active = lineInfoMap.get("congestion_support_yn").toString();
			}

			lineList.add(line);
		}

		return lineList;
	}

	/**
	 * Exact, case-sensitive match against a fixed set of codes; a null line throws
	 * NullPointerException.
	 */
	public static boolean isKnownLineCode(String line) {
		return line.equals("1") || line.equals("2") || line.equals("3") || line.equals("4") || line.equals("5") || line.equals("6") || line.equals("7") || line.equals("8") || line.equals("G") || line.equals("K") || line.equals("KK") || line.equals("SU") || line.equals("B");
	}

	public static boolean isLineCodeValid(StationLineData lineParser) {
		return isKnownLineCode(lineParser.copyStationLine()[lineParser.getStationIndex()]);
	}

	public static boolean isValidStationCode(StationLineData data) {
		boolean isSubwayLine = false;

		try {
			Logger.info("TAG", "data " + data);
			Logger.debug("TAG", "[구간체크]" + "내부코드: " + data.copyStationCodes()[data.getStationIndex()] + " , " + data.getStationName() + " , " + data.copyStationLine()[data.getStationIndex()]);

			int stationCode = Integer.parseInt(data.copyStationCodes()[data.getStationIndex()]);

			if (data.copyStationLine()[data.getStationIndex()].equals("1")) {
				return (stationCode >= 150 && stationCode <= 158);

			} else if (data.copyStationLine()[data.getStationIndex()].equals("2")) {
				return true;

			} else if (data.copyStationLine()[data.getStationIndex()].equals("3")) {
				return stationCode < 1950;

			} else if (data.copyStationLine()[data.getStationIndex()].equals("4")) {
				if (stationCode == 426)
					return false;
				return stationCode < 434;

			} else if (data.copyStationLine()[data.getStationIndex()].equals("5") ||
					data.copyStationLine()[data.getStationIndex()].equals("6") ||
					data.copyStationLine()[data.getStationIndex()].equals("7") ||
					data.copyStationLine()[data.getStationIndex()].equals("8") ||
					data.copyStationLine()[data.getStationIndex()].equals("I2") ||
					data.copyStationLine()[data.getStationIndex()].equals("I") ||
					data.copyStationLine()[data.getStationIndex()].equals("A") ||
					data.copyStationLine()[data.getStationIndex()].equals("S") ||
					data.copyStationLine()[data.getStationIndex()].equals("B") ||
					data.copyStationLine()[data.getStationIndex()].equals("E") ||
					data.copyStationLine()[data.getStationIndex()].equals("U") ||
					data.copyStationLine()[data.getStationIndex()].equals("UI") ||
					data.copyStationLine()[data.getStationIndex()].equals("GG") ||
					data.copyStationLine()[data.getStationIndex()].equals("SR") ||
					data.copyStationLine()[data.getStationIndex()].equals("XA") ||
					data.copyStationLine()[data.getStationIndex()].equals("XB") ||
					data.copyStationLine()[data.getStationIndex()].equals("XC")) {

				return true;
			}

		} catch (NumberFormatException e) {
			// Number-format and null failures give false; an index out of range is not caught and
			// propagates.
			isSubwayLine = false;

		} catch (NullPointerException e) {
			isSubwayLine = false;
		}

		// Reached for any line code not listed above or after a caught exception, and always
		// returns false.
		return isSubwayLine;
	}

}
