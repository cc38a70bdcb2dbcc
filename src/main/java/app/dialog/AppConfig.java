/*
 * Holds app-wide state as static fields on an abstract class, so every caller in the process reads
 * and writes one shared copy. The fields are load and update flags, three JSON arrays, storage key
 * strings, the chosen route type (SUBWAY by default) and a debug switch.
 */
package app.dialog;

import com.renbevan.safetykeeper.MainActivity;

import org.json.JSONArray;

public abstract class AppConfig {

    public static boolean loaded;

    public static JSONArray banners;
    public static JSONArray notices;
    public static JSONArray favorites;

    public static boolean updated;
    /**
     * Whether an arrive alarm is registered on the server; AlarmUtil keeps it in step.
     */
    public static boolean isArriveAlarmSet;

    public static String PRIVACY_KEY = "privacy";
    public static String LOCATION_KEY = "location";
    public static String WIDGET_SINGLE_KEY = "WIDJET_SINGLE";
    public static String WIDGET_DOUBLE_KEY = "WIDJET_DOUBLE";

    public static MainActivity.MenuType routeType = MainActivity.MenuType.SUBWAY;
    public static boolean debugMode = false;
}
