package app.sollaria;

import android.content.Context;

import app.dialog.Logger;

/**
 * Logs the user's menu choices and train taps. A train tap is logged together with the menu it
 * was made from.
 */
public abstract class TrainActionUtil {
	public static final String tag = "UserAction";

	public static String currentMenu = "";

	public static void logMenu(Context context, String menu) {
		currentMenu = menu;
		Logger.info(tag, "[menu] " + menu + " (" + context.getClass().getSimpleName() + ")");
	}

	public static void logTrainAction(Context context, String code) {
		Logger.info(tag, "[train] " + code + " menu: " + currentMenu + " (" + context.getClass().getSimpleName() + ")");
	}

	/**
	 * Ends the current menu; later train taps are logged without one.
	 */
	public static void reset(Context context) {
		currentMenu = "";
	}
}
