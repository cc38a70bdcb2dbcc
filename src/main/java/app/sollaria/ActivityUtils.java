package app.sollaria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ActivityUtils {

	public static final int NOT_CONNECTED = -1;

	/**
	 * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE, ...), or
	 * NOT_CONNECTED.
	 */
	public static int getNetworkStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return networkInfo.getType();
		}
		return NOT_CONNECTED;
	}
}
