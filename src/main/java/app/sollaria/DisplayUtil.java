package app.sollaria;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class DisplayUtil {

	/**
	 * Returns {width, height} in pixels. With realSize the whole display is measured, system bars
	 * included; otherwise the area the app can draw in.
	 */
	public static int[] getScreenSize(Context context, boolean realSize) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (realSize) {
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}

		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}
}
