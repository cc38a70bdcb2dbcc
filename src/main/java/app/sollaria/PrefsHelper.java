/*
 * Reads and writes typed values in one private SharedPreferences file, using fixed defaults on
 * read and a synchronous commit on write.
 */
package app.sollaria;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {
	public static final String tag = PrefsHelper.class.getSimpleName() + "";

	public static SharedPreferences getPrefs(Context aContext) {
		return aContext.getSharedPreferences("renbevan_subway_tok", Context.MODE_PRIVATE);
	}

	/**
	 * Unset keys read as false, -1 and "" in these getters, so a stored value equal to the default
	 * cannot be told apart from a missing key.
	 */
	public static boolean getBoolean2(Context appContext, String prefName) {
		return getPrefs(appContext).getBoolean(prefName, false);
	}

	public static int getInt2(Context appContext, String prefName) {
		return getPrefs(appContext).getInt(prefName, -1);
	}

	public static String getString2(Context appContext, String prefName) {
		String preps = getPrefs(appContext).getString(prefName, "");

		// Trace text is built but never written out.
		new StringBuilder().append("getString : ").append(prefName).append(", ").append(preps).append(", ").append(getPrefs(appContext).getAll().containsKey(prefName));
		return preps;
	}

	public static void putData(Context appContext, String NAME, Object value) {
		try {
			new StringBuilder().append("putData : ").append(NAME).append(", ").append(value).append(", ").append(getPrefs(appContext).getAll().containsKey(NAME));
			SharedPreferences.Editor edit = getPrefs(appContext).edit();

			// Chooses the editor call from the runtime type of value, and null removes the key.
			// Any other type is cast to Boolean, so a Double throws ClassCastException and nothing
			// is stored.
			if (value instanceof Integer) {
				edit.putInt(NAME, ((Integer) value).intValue());
			} else if (value instanceof Float) {
				edit.putFloat(NAME, ((Float) value).floatValue());
			} else if (value instanceof Long) {
				edit.putLong(NAME, ((Long) value).longValue());
			} else if (value instanceof String) {
				edit.putString(NAME, ((String) value));
			} else if (value == null) {
				edit.putString(NAME, null);
			} else {
				edit.putBoolean(NAME, ((Boolean) value).booleanValue());
			}

			// commit writes synchronously on the calling thread.
			edit.commit();

			// For a non-string value, getString throws ClassCastException here after the commit;
			// the empty catch absorbs it like every other failure.
			new StringBuilder().append("putData - result : ").append(getString2(appContext, NAME));
		} catch (Exception e) {
		}
	}
}
