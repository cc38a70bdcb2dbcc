/*
 * Static helpers for subway station data. They parse and display facility error lists, swap long
 * and short station names, look up StationLineData in per-area lists held statically on
 * MainActivity, link a station to its neighbours, normalise some station codes and read asset
 * text. Neighbour linking goes through findStation mode 1. Each StationLineData keeps parallel
 * arrays (codes, lines, pre and next nodes), and its stationIndex selects the entry in use. The
 * linking helpers set a neighbour's index so it points at the same line as the current station.
 * Several methods change the objects passed in and return them.
 */
package app.sollaria;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.model.StationLineData;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StationUtil {
    public static final String TAG = "" + StationUtil.class.getSimpleName();

    /**
     * Turns each JSON object in arrErrList into a HashMap of mvContDtl, facilityGbn and errNm
     * strings, the shape showErrorList reads. An element missing any of the three keys throws
     * JSONException and is logged and skipped, so the list can be shorter than the array.
     */
    public static ArrayList<?> parseErrorList(JSONArray arrErrList) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < arrErrList.length(); i++) {
            try {
                JSONObject json = (JSONObject) arrErrList.get(i);

                String mvContDtl = json.getString("mvContDtl");
                String facilityGbn = json.getString("facilityGbn");
                String errNm = json.getString("errNm");
                HashMap<String, String> map = new HashMap<>();
                map.put("mvContDtl", mvContDtl);
                map.put("facilityGbn", facilityGbn);
                map.put("errNm", errNm);
                list.add(map);

            } catch (JSONException e) {
                Logger.error("FileFilter", "json parse : " + e.toString());
            }
        }

        return list;
    }

    /**
     * Swaps one of four long station names for its short string resource and returns any other
     * name unchanged; orgStnNm must not be null.
     */
    public static String toShortStationName(Context context, String orgStnNm) {

        String stnNm = orgStnNm;

        if (orgStnNm.equals(context.getString(R.string.common_station_seoul)))         stnNm = context.getString(R.string.common_station_seoul_short);
        else if (orgStnNm.equals(context.getString(R.string.common_station_daejeon)))  stnNm = context.getString(R.string.common_station_daejeon_short);
        else if (orgStnNm.equals(context.getString(R.string.common_station_daegu)))    stnNm = context.getString(R.string.common_station_daegu_short);
        else if (orgStnNm.equals(context.getString(R.string.common_station_busan)))     stnNm = context.getString(R.string.common_station_busan_short);

        return stnNm;
    }

    /**
     * Reverse mapping for only the Seoul and Isu short names; other short forms come back
     * unchanged.
     */
    public static String toFullStationName(Context context, String orgStnNm) {

        String stnNm = orgStnNm;

        if (orgStnNm.equals(context.getString(R.string.common_station_seoul_short)))         stnNm = context.getString(R.string.common_station_seoul);
        else if (orgStnNm.equals(context.getString(R.string.common_station_isu_short)))      stnNm = context.getString(R.string.common_station_isu);

        return stnNm;
    }

    public static String toFullSeoulName(Context context, String orgStnNm) {

        String stnNm = orgStnNm;

        if (orgStnNm.equals(context.getString(R.string.common_station_seoul_short))) stnNm = context.getString(R.string.common_station_seoul);

        return stnNm;
    }

    // mode 0: 역 이름, 1: 노드, 2: 역 코드로 StationLineData 를 찾는다.
    public static StationLineData findStation(Context context, ArrayList<?> stationList, int mode, String code) {

        // Mode 0 compares against the Korean name or the localized name, depending on the device
        // locale.
        boolean isKor = LocaleUtil.isKorean(context);

        if (stationList != null) {
            for (int j = 0; j < stationList.size(); j++) {
                StationLineData data = (StationLineData) stationList.get(j);
                String stationName = isKor ? data.getStationName() : data.getStationNameLanguage();

                switch (mode) {
                    case 0:
                        // An empty code ends the search with null at the first element.
                        if (code.equals("")) return null;

                        // Takes an exact match, or a name that starts with code and has "(" after
                        // its first character. For example, with code "Abc", both "Abc" and
                        // "Abc(2)" match but "Abcd" does not. The first match in list order wins.
                        if (stationName.equals(code)) {
                            return data;
                        } else if (stationName.indexOf(code) == 0) {
                            if (stationName.indexOf("(") > 0)
                                return data;
                        }
                        break;
                    case 1:
                        // "-1" returns a new placeholder named "-" with the single code "-1". This
                        // check sits inside the loop, so a null or empty list still gives null.
                        if (code.equals("-1")) {
                            StationLineData blankData = new StationLineData();
                            blankData.setStationName("-");
                            blankData.setStationCodes(new String[]{"-1"});
                            return blankData;
                        }
                        if (data.getNode().equals(code)) {
                            return data;
                        }
                        break;
                    case 2:
                        if (code == null) return null;

                        // The first entry holding code wins, and its stationIndex is set to that
                        // code's position, which changes the shared list object. For example,
                        // codes {"X","Y"} with code "Y" set index 1.
                        for (int k = 0; k < data.copyStationCodes().length; k++) {
                            if (data.copyStationCodes()[k].equals(code)) {
                                data.setStationIndex(k);
                                return data;
                            }
                        }
                        break;
                }
            }
        }

        // Reached when the list is null, nothing matches, or mode is not 0, 1 or 2.
        return null;
    }

    /**
     * Returns the shared MainActivity list itself. A null areaCode gives null, and any
     * unrecognised code falls back to allAreaStations.
     */
    public static ArrayList<?> getLineList(String areaCode) {
        ArrayList<?> stationList = null;

        if (areaCode != null) {
            // "CA" maps to MainActivity.stationList rather than to a per-area list.
            if (areaCode.equals("CA")) {
                stationList = MainActivity.stationList;
            } else if (areaCode.equals("BS")) {
                stationList = MainActivity.listBs;
            } else if (areaCode.equals("DG")) {
                stationList = MainActivity.listDg;
            } else if (areaCode.equals("DJ")) {
                stationList = MainActivity.listDj;
            } else if (areaCode.equals("GJ")) {
                stationList = MainActivity.listGj;
            } else {
                stationList = MainActivity.allAreaStations;
            }
        }

        return stationList;
    }

    /**
     * i 0 searches the previous stations and 1 the next ones; any other i, or no fit, gives null.
     * A neighbour fits when one of its lines equals the current station's line at its stationIndex
     * and its node equals the current pre (or next) node at that index. The matching line position
     * becomes the neighbour's stationIndex.
     */
    public static StationLineData findMatchingStation(StationLineData mStation, int i) {
        StationLineData mStationData = null;
        switch (i) {
            case 0:
                StationLineData[] copyPrevStations = mStation.copyPrevStations();
                if (copyPrevStations != null && copyPrevStations.length > 0) {
                    for (int k = 0; k < copyPrevStations.length; k++) {
                        if (copyPrevStations[k] != null) {
                            // Entries named "-", such as the findStation placeholder for node
                            // "-1", are skipped.
                            if (!copyPrevStations[k].getStationName().equals("-")) {
                                for (int j = 0; j < copyPrevStations[k].copyStationLine().length; j++) {
                                    if (mStation.copyStationLine()[mStation.getStationIndex()].equals(copyPrevStations[k].copyStationLine()[j])) {
                                        if (mStation.copyPreNode()[mStation.getStationIndex()].equals(copyPrevStations[k].getNode())) {
                                            mStationData = copyPrevStations[k];
                                            mStationData.setStationIndex(j);
                                            // The break leaves only the line loop, so scanning
                                            // goes on over later neighbours and the last fitting
                                            // one in the array is returned.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return mStationData;
            case 1:
                StationLineData[] copyNextStations = mStation.copyNextStations();

                if (copyNextStations != null && copyNextStations.length > 0) {
                    for (int k = 0; k < copyNextStations.length; k++) {
                        if (copyNextStations[k] != null) {
                            if (!copyNextStations[k].getStationName().equals("-")) {
                                for (int j = 0; j < copyNextStations[k].copyStationLine().length; j++) {
                                    if (mStation.copyStationLine()[mStation.getStationIndex()].equals(copyNextStations[k].copyStationLine()[j])) {
                                        if (mStation.copyNextNode()[mStation.getStationIndex()].equals(copyNextStations[k].getNode())) {
                                            mStationData = copyNextStations[k];
                                            mStationData.setStationIndex(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return mStationData;
            default:
                return mStationData;
        }
    }

    // 일부 역 코드를 대표 역 코드로 바꾼다.
    public static String normalizeStationCode(String code) {
        // Replaces six specific codes, for example "1877" becomes "1800", and returns any other
        // code as given; code must not be null.
        if (code.equals("1877")) {
            code = "1800";
        } else if (code.equals("1845")) {
            code = "102C";
        } else if (code.equals("0260")) {
            code = "0200";
        } else if (code.equals("1249")) {
            code = "0300";
        } else if (code.equals("1200")) {
            code = "101C";
        } else if (code.equals("1290")) {
            code = "100C";
        }
        return code;
    }

    // "//" 로 시작하는 줄을 빼고 asset 텍스트 파일을 읽는다.
    public static final String readAssetText(Context context, String type) {
        // Reads the named asset as EUC-KR, drops lines that start with "//" and ends each kept
        // line with "\n". A read error is logged and the text read so far is returned, so a
        // missing asset gives "".
        BufferedReader reader = null;
        StringBuilder tempStr = new StringBuilder();
        String temp;
        try {
            AssetManager mgr = context.getResources().getAssets();
            InputStream ims = mgr.open(type);
            reader = new BufferedReader(new InputStreamReader(ims, "euc-kr"));
            while ((temp = reader.readLine()) != null) {
                if (temp.startsWith("//")) continue;
                tempStr.append(temp).append("\n");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("FileFilter", "FileFilter UnsupportedEncodingException Error!! ");
        } catch (FileNotFoundException e) {
            Logger.error("FileFilter", "FileFilter FileNotFoundException Error!! ");
        } catch (IOException e) {
            Logger.error("FileFilter", "FileFilter IOException Error!! ");
        } finally {
            if (reader != null) try {
                reader.close();
            } catch (IOException e) {
                Logger.error("FileFilter", "io err : " + e.toString());
            }
        }

        return tempStr.toString();
    }

    /**
     * Resolves nextStationData's next node ids against the default area's list. Its stationIndex
     * is then set to the first position whose line equals the current station's active line. The
     * same object is returned, changed in place. If no line matches, the index keeps its old
     * value.
     */
    public static StationLineData setNextStationData(Context context, StationLineData curStationData, StationLineData nextStationData) {

        if (nextStationData != null) try {
            if (nextStationData.copyNextNode() != null) {
                StationLineData[] nStations = new StationLineData[nextStationData.copyNextNode().length];
                for (int k = 0; k < nextStationData.copyNextNode().length; k++) {
                    nStations[k] = new StationLineData();
                    // findStation mode 1 yields null for an unknown node.
                    nStations[k] = findStation(context, getLineList(DisplayStrings.defaultAreaCode), 1, nextStationData.copyNextNode()[k]);
                }
                nextStationData.setNextStations(nStations);
            }

            if (nextStationData.copyStationCodes() != null) {
                for (int k = 0; k < nextStationData.copyStationCodes().length; k++) {
                    // The code array's length bounds an index into the line array, so the two are
                    // expected to be parallel.
                    if (nextStationData.copyStationLine()[k].equals(curStationData.copyStationLine()[curStationData.getStationIndex()])) {
                        nextStationData.setStationIndex(k);
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException at any step is logged and the partly updated object is
            // returned.
            Logger.error("TAG", "next data null 747" + e);
        }
        return nextStationData;
    }

    /**
     * Applies the same steps to prevStationData: its own next node ids become its next stations,
     * then its stationIndex is aligned with the current station's line.
     */
    public static StationLineData setPrevStationData(Context context, StationLineData curStationData, StationLineData prevStationData) {
        if (prevStationData != null) try {
            if (prevStationData.copyNextNode() != null) {
                StationLineData[] nStations = new StationLineData[prevStationData.copyNextNode().length];
                for (int k = 0; k < prevStationData.copyNextNode().length; k++) {
                    nStations[k] = new StationLineData();
                    nStations[k] = findStation(context, getLineList(DisplayStrings.defaultAreaCode), 1, prevStationData.copyNextNode()[k]);
                }
                prevStationData.setNextStations(nStations);
            }

            if (prevStationData.copyStationCodes() != null) {
                for (int k = 0; k < prevStationData.copyStationCodes().length; k++) {
                    if (prevStationData.copyStationLine()[k].equals(curStationData.copyStationLine()[curStationData.getStationIndex()])) {
                        prevStationData.setStationIndex(k);
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger.error("TAG", "prev data null 713" + e.toString());
        }
        return prevStationData;
    }

    /**
     * Rebuilds ll_device_err from scratch with one TextView per listError entry; each entry must
     * be a HashMap as built by parseErrorList.
     */
    public static void showErrorList(Context context, ArrayList<?> listError, LinearLayout ll_device_err) {
        ll_device_err.removeAllViews();
        for (int i = 0; i < listError.size(); i++) {
            HashMap<?, ?> whichList = (HashMap<?, ?>) listError.get(i);
            String mvContDtl = (String) whichList.get("mvContDtl");
            String facilityGbn = (String) whichList.get("facilityGbn");
            String errNm = (String) whichList.get("errNm");

            // Both null and the text "null" count as no errNm. For example, mvContDtl "A" with
            // errNm "B" shows "A (B) " in red_light, while without errNm it shows "A" in
            // color_1f8fec.
            if (errNm != null && !errNm.equals("null")) {
                mvContDtl += " (" + errNm + ") ";
            }

            TextView tv = new TextView(context);
            tv.setText(mvContDtl);
            tv.setTextColor(ContextCompat.getColor(context, (errNm != null && !errNm.equals("null")) ? R.color.red_light : R.color.color_1f8fec));
            ll_device_err.addView(tv);
        }
    }

    /**
     * Fills mStation's previous and next station arrays from linelist only when they are unset and
     * the node arrays exist, so repeat calls keep earlier links. It searches the given list, not
     * the default area's. Any exception is logged and mStation is returned, possibly half-filled.
     */
    public static StationLineData setStationPreNextData(Context context, ArrayList<?> linelist, StationLineData mStation) {
        try {
            if (mStation.copyPrevStations() == null && mStation.copyPreNode() != null) {
                StationLineData[] nStations = new StationLineData[mStation.copyPreNode().length];
                for (int k = 0; k < mStation.copyPreNode().length; k++) {
                    nStations[k] = new StationLineData();
                    nStations[k] = findStation(context, linelist, 1, mStation.copyPreNode()[k]);
                }

                mStation.setPrevStations(nStations);
            }

            if (mStation.copyNextStations() == null && mStation.copyNextNode() != null) {
                StationLineData[] nStations = new StationLineData[mStation.copyNextNode().length];
                for (int k = 0; k < mStation.copyNextNode().length; k++) {
                    nStations[k] = new StationLineData();
                    nStations[k] = findStation(context, linelist, 1, mStation.copyNextNode()[k]);
                }
                mStation.setNextStations(nStations);
            }
        } catch (Exception e) {
            Logger.error(TAG, "setStationPreNextData - exception : " + e);
        }
        return mStation;
    }
}
