package app.sollaria;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormatter {

	/**
	 * "yyyy-MM-dd HH:mm:ss", which sorts as text in time order.
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	/**
	 * minutes as hours and minutes, "1시간 5분" in Korean and "1h 5m" otherwise. Under an hour only
	 * the minutes are given.
	 */
	public static String formatDuration(Context context, int minutes) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		boolean isKorean = LocaleUtil.isKorean(context);

		if (hours == 0) {
			return rest + (isKorean ? "분" : "m");
		}
		return hours + (isKorean ? "시간 " : "h ") + rest + (isKorean ? "분" : "m");
	}

	/**
	 * "1250" gives "1,250원". Text that is not a whole number is returned unchanged.
	 */
	public static String formatPrice(String price) {
		try {
			return new DecimalFormat("#,###").format(Long.parseLong(price.trim())) + "원";
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * "HH:mm:ss", "HHmmss" or "HH:mm" gives "HH:mm". Shorter text is returned unchanged.
	 */
	public static String formatTime(String time) {
		String digits = time.replace(":", "");
		if (digits.length() < 4) {
			return time;
		}
		return digits.substring(0, 2) + ":" + digits.substring(2, 4);
	}

	/**
	 * The last path segment of a URL or path.
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String orDefault(String value, String defaultValue) {
		return value != null ? value : defaultValue;
	}

	/**
	 * "HH:mm:ss" as seconds since midnight, so "01:02:05" gives 3725.
	 */
	public static int toMinutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
	}
}
