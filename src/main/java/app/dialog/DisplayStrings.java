/*
 * Turns the short codes used by the app (area codes, line codes, direction marks and station
 * states) into display text, mostly by looking up Android string resources through the caller's
 * Context. Each lookup is a static method with no shared state, so the methods can be called in
 * any order. The instance fields only hold fixed numeric sizes. Unmatched input yields an empty
 * string, a default resource or the code itself, depending on the method.
 */
package app.dialog;

import android.content.Context;

import com.renbevan.safetykeeper.R;

public class DisplayStrings {
    /**
     * Public mutable statics: changing designWidth or designHeight affects only instances created
     * afterwards, because scaledWidth and scaledHeight read them at construction.
     */
    public static int designWidth = 3000;
    public static int designHeight = 3400;
    public static String defaultAreaCode = "CA";
    public float scale = 1.8F;
    /**
     * Both scaled sizes multiply by the literal 1.8F rather than reading scale, and the cast
     * truncates: 3000 * 1.8 = 5400 and 3400 * 1.8 = 6120. Changing scale later does not update
     * them.
     */
    public int scaledWidth = (int) (designWidth * 1.8F);
    public int scaledHeight = (int) (designHeight * 1.8F);
    /**
     * Any unlisted code, such as "XX", falls to the default branch and gets the same text as "CA".
     * A null areaCode makes the String switch throw NullPointerException.
     */
    public static String areaName(Context context,String areaCode ) {

        String text = "";
        switch (areaCode) {
            case "CA":
                text = context.getString(R.string.common_area_mp);
                break;
            case "BS":
                text = context.getString(R.string.common_area_buul);
                break;
            case "GJ":
                text = context.getString(R.string.common_area_gj);
                break;
            case "DJ":
                text = context.getString(R.string.common_area_dj);
                break;
            case "DG":
                text = context.getString(R.string.common_area_dg);
                break;
            default:
                text = context.getString(R.string.common_area_mp);
        }
        return text;
    }
    /**
     * On line "2", marks 1 and 2 give the inner and outer line texts; on any other line they give
     * the upward and downward texts. Marks 3 to 6 give fixed texts whatever the line. Any other
     * mark, such as 0 or 7, returns an empty string. lineCode is only read for marks 1 and 2.
     */
    public static String lineDirectionName(Context context, int directionMark,String lineCode) {

        String result = "";
        if (directionMark == 1) {
            if(lineCode.equals("2")) {
                result = context.getString(R.string.common_innerline);
            }
            else {
                result = context.getString(R.string.train_upward);
            }
        } else if (directionMark == 2) {
            if(lineCode.equals("2")) {
                result = context.getString(R.string.common_outerline);
            }
            else {
                result = context.getString(R.string.train_downward);
            }
        } else if (directionMark == 3) {
            result = context.getString(R.string.common_innerline_seongsoo);
        } else if (directionMark == 4) {
            result = context.getString(R.string.common_outerline_seongsoo);
        } else if (directionMark == 5) {
            result = context.getString(R.string.common_innerline_sinjung);
        } else if (directionMark == 6) {
        	result = context.getString(R.string.common_outerline_sinjung);
        }

        return result;
    }
    /**
     * Unlike lineDirectionName, this never returns an empty string. On line "2", marks 2 to 6 get
     * their own texts and every other mark, including 1 and 0, gets the circle inner text. On
     * other lines only mark 2 gives downward, so mark 7 on line "3" returns the upward text.
     */
    public static String circleDirectionName(Context context,int directionMark,String lineCode) {
        String result = "";
        if(lineCode.equals("2")){
            if (directionMark == 2) {
                result = context.getString(R.string.common_outerline_circle); // 순환 외선
            } else if (directionMark == 3) {
                result = context.getString(R.string.common_innerline_seongsoo); // 성수 지선 내선
            } else if (directionMark == 4) {
                result = context.getString(R.string.common_outerline_seongsoo); // 성수 지선 외선
            } else if (directionMark == 5) {
                result = context.getString(R.string.common_innerline_sinjung); // 신정 지선 내선
            } else if (directionMark == 6) {
                result =  context.getString(R.string.common_outerline_sinjung); // 신정 지선 외선
            } else {
                result = context.getString(R.string.common_innerline_circle); // 순환 내선
            }
        }
        else {
            result = (directionMark == 2 ? context.getString(R.string.train_downward) : context.getString(R.string.train_upward));
        }
        return result;
    }
    /**
     * Same mapping as circleDirectionName, but the direction arrives as a string and is compared
     * exactly. So "02" or " 2" does not match "2" and falls to the default branch: circle inner on
     * line "2", upward elsewhere. A null code or lineCode throws NullPointerException.
     */
    public static String directionNameByCode(Context context,String code,String lineCode) {

        String result = "";
        if(lineCode.equals("2")) {
            if (code.equals("2")) {
                result = context.getString(R.string.common_outerline_circle); // 순환 외선
            } else if (code.equals("3")) {
                result = context.getString(R.string.common_innerline_seongsoo); // 성수 지선 내선
            } else if (code.equals("4")) {
                result =  context.getString(R.string.common_outerline_seongsoo); // 성수 지선 외선
            } else if (code.equals("5")) {
                result =  context.getString(R.string.common_innerline_sinjung); // 신정 지선 내선
            } else if (code.equals("6")) {
                result =  context.getString(R.string.common_outerline_sinjung); // 신정 지선 외선
            } else {
                result =  context.getString(R.string.common_innerline_circle); // 순환 내선
            }
        }
        else {
            result = (code.equals("2") ? context.getString(R.string.train_downward) : context.getString(R.string.train_upward));
        }
        return result;
    }
    /**
     * Null and empty input both give "", so callers never get the suffix alone. Any other text,
     * even whitespace, gets the common_where resource appended.
     */
    public static String withWhereSuffix(Context context,String string) {

        if (string == null || string.equals("")) {
            return "";
        } else {
            return string + context.getString(R.string.common_where);
        }
    }
    /**
     * Digit codes 1 to 9 concatenate the number with the common_line resource, so "4" gives "4"
     * followed by that text. Letter codes map to their own resources and the three GTX codes to
     * fixed literals. Anything unlisted, such as "10" or "", comes back unchanged, and matching is
     * case-sensitive.
     */
    public static String lineLabel(Context context,String lineCode) {
        String result = "";
        if (lineCode.equals("1")) {
            result = 1 + context.getString(R.string.common_line);
        } else if (lineCode.equals("2")) {
            result = 2 + context.getString(R.string.common_line);
        } else if (lineCode.equals("3")) {
            result = 3 + context.getString(R.string.common_line);
        } else if (lineCode.equals("4")) {
            result = 4 + context.getString(R.string.common_line);
        } else if (lineCode.equals("5")) {
            result = 5 + context.getString(R.string.common_line);
        } else if (lineCode.equals("6")) {
          result = 6 + context.getString(R.string.common_line);
        } else if (lineCode.equals("7")) {
            result = 7 + context.getString(R.string.common_line);
        } else if (lineCode.equals("8")) {
            result = 8 + context.getString(R.string.common_line);
        } else if (lineCode.equals("9")) {
            result = 9 + context.getString(R.string.common_line);
        } else if (lineCode.equals("I")) {
            result = context.getString(R.string.common_line_incheon1);
        } else if (lineCode.equals("K")) {
            result = context.getString(R.string.common_line_joongang);
        } else if (lineCode.equals("A")) {
            result = context.getString(R.string.common_line_airport);
        } else if (lineCode.equals("G")) {
            result = context.getString(R.string.common_line_gyeongchun);
        } else if (lineCode.equals("S")) {
            result = context.getString(R.string.common_line_sinbundang);
        } else if (lineCode.equals("B")) {
            result = context.getString(R.string.common_line_bundang);
        } else if (lineCode.equals("E")) {
            result = context.getString(R.string.common_line_ever);
        } else if (lineCode.equals("SU")) {
            result = context.getString(R.string.common_line_suin);
        } else if (lineCode.equals("U")) {
            result = context.getString(R.string.common_line_uijeongbu_light);
        } else if (lineCode.equals("I2")) {
            result = context.getString(R.string.common_line_incheon2);
        } else if (lineCode.equals("KK")) {
            result = context.getString(R.string.common_line_gyeonggang);
        } else if (lineCode.equals("UI")) {
            result = context.getString(R.string.common_line_wooi);
        } else if (lineCode.equals("SL")) {
            result = context.getString(R.string.common_line_west_sea);
        } else if (lineCode.equals("GG")) {
            result = context.getString(R.string.common_line_gold);
        } else if (lineCode.equals("XA")) {
            result = "GTX-A";
        } else if (lineCode.equals("XB")) {
            result = "GTX-B";
        } else if (lineCode.equals("XC")) {
            result = "GTX-C";
        } else {
            result = lineCode;
        }
        return result;
    }
    /**
     * A null name returns "" before the state is checked. States 1, 2 and 3 append the
     * common_station_approach, _arrive or _go resource. Any other state returns "" even for a
     * valid name, e.g. ("X", 0) gives "".
     */
    public static String appendStationState(Context context, String name,int state) {
        String stateResult = "";
        if (name == null) {
            return "";
        }
        if (state == 1) {
            stateResult = new StringBuilder().append(name).append(context.getString(R.string.common_station_approach)).toString();
        } else if (state == 2) {
            stateResult =  new StringBuilder().append(name).append(context.getString(R.string.common_station_arrive)).toString();
        } else if (state == 3) {
            stateResult = new StringBuilder().append(name).append(context.getString(R.string.common_station_go)).toString();
        }
        return stateResult;
    }

    /**
     * True only for marks 1, 3 and 5; marks 2, 4, 6 and any other value such as 0 give false.
     */
    public static boolean isInnerLine(String lineCode, int direction) {
        return direction == 1 || direction == 3 || direction == 5;
    }
}
