package app.sollaria;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastHelper {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the toast at gravity with the given offsets and hides it after durationMs. A toast is
	 * never shown longer than Toast.LENGTH_LONG.
	 */
	public static void show(Context context, String message, int gravity, int xOffset, int yOffset, long durationMs) {
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, durationMs);
	}
}
