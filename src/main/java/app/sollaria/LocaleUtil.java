/*
 * Resolves the app language from the stored LANGUAGE preference, falling back to the device
 * default, and builds contexts whose resources use a chosen language.
 */
package app.sollaria;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public abstract class LocaleUtil {

	public static String getLanguage2(Context context) {
		String locale = PrefsHelper.getString2(context, "LANGUAGE");

		// getString2 returns "" for an unset key, so a missing value and an empty stored value
		// both fall back to the default.
		if (locale.isEmpty()) {
			locale = Locale.getDefault().getLanguage();
		}

		return locale;
	}

	public static boolean isKorean(Context context) {
		return getLanguage2(context).equals(Locale.KOREAN.getLanguage());
	}

	public static Context wrapLocale(Context baseContext, String language) {
		return createLocaleContext(baseContext, language);
	}

	/**
	 * Sets the locale and the layout direction together, so right-to-left languages also mirror
	 * the layout.
	 */
	public static Context createLocaleContext(Context baseContext, String language) {
		Locale locale = new Locale(language);
		Configuration configuration = baseContext.getResources().getConfiguration();
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		return baseContext.createConfigurationContext(configuration);
	}

}
