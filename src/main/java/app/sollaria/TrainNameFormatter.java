package app.sollaria;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TrainNameFormatter {

	/**
	 * Server texts arrive with the characters < > ( ) ' " & escaped as HTML entities; this puts the
	 * characters back. &amp; is replaced last, so an escaped entity stays an entity.
	 */
	public static String format(String text) {
		return text.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&#40;", "(")
				.replace("&#41;", ")")
				.replace("&#39;", "'")
				.replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * millis is epoch milliseconds as text, formatted with pattern in the default time zone.
	 */
	public static String formatDate(String pattern, String millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
	}
}
