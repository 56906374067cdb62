/*
 * Wraps the default SharedPreferences in a static prefs and editor pair that initPrefs fills once;
 * the getters and setters assume it has run. Put and remove calls only stage changes on the shared
 * editor until applyEdits or commitNow writes them. recordLaunch counts launches and tracks
 * whether this is the first run.
 */
package app.translate2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import config.AppConfig;
import res.XmlIds;

public abstract class PrefsUtils {

	public static SharedPreferences prefs;

	public static SharedPreferences.Editor editor;

	/**
	 * Loaded in initPrefs and set again by recordLaunch; it stays true through the session in
	 * which the first launch is recorded.
	 */
	public static boolean firstUse = true;

	public static void applyEdits() {
		editor.apply();
	}

	/**
	 * The incremented launch count is committed at once; for example, a stored count of 0 becomes
	 * 1. On the first run the XML defaults are loaded and the first-use key is committed as false,
	 * but firstUse stays true for this session and the method returns true. Later runs return
	 * false.
	 */
	public static boolean recordLaunch() {

		int n_uses = prefs.getInt("app__n_uses", 0);

		editor.putInt("app__n_uses", n_uses + 1);
		editor.commit();

		boolean isNew = isFirstUse();

		if (isNew) {

			markFirstUseDone();

			editor.putBoolean("app__first_use", false);
			editor.commit();

			firstUse = true;

			return true;

		} else {

			firstUse = false;
			return false;

		}

	}

	public static void commitNow() {
		editor.commit();
	}

	public static void removeKey(String pref_name) {

		editor.remove(pref_name);

	}

	/**
	 * Each '#' in pref_key is replaced by key's string form, so "item_#_on" with key 5 reads
	 * "item_5_on". The matching put methods build the same key.
	 */
	public static boolean getBooleanForKey(String pref_key,
									Object key, boolean pref_default) {

		pref_key = pref_key.replace("#", String.valueOf(key));

		return prefs.getBoolean(pref_key, pref_default);

	}

	public static boolean getBoolean(String pref_key, boolean pref_default) {

		return prefs.getBoolean(pref_key, pref_default);

	}

	public static int getInt(String pref_key, int pref_default) {

		return prefs.getInt(pref_key, pref_default);

	}

	/**
	 * For numbers stored as strings. A missing key gives the default as text, and text that does
	 * not parse also falls back to pref_default.
	 */
	public static int getIntAsString(String pref_key, int pref_default) {

		String value = getString(pref_key, String.valueOf(pref_default));
		return ValueUtils.parseIntWithDefault(value, pref_default);

	}

	public static String getStringForKey(String pref_key, Object key,
								  String pref_default) {

		pref_key = pref_key.replace("#", String.valueOf(key));

		return prefs.getString(pref_key, pref_default);

	}

	public static String getString(String pref_key, String pref_default) {

		return prefs.getString(pref_key, pref_default);

	}

	public static SharedPreferences getPrefs(Activity activity) {
		return initPrefs(activity.getApplicationContext());
	}

	/**
	 * Returns early once both fields are set, so the editor is created once and shared by every
	 * put.
	 */
	public static SharedPreferences initPrefs(Context context) {

		if (prefs != null && editor != null) {
			return prefs;
		}

		prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		editor = prefs.edit();

		firstUse = prefs.getBoolean("app__first_use", true);

		return prefs;

	}

	public static boolean isFirstUse() {

		return prefs.getBoolean("app__first_use", true);

	}

	public static boolean hasKey(String pref_key) {
		return prefs.contains(pref_key);
	}

	public static void putBooleanForKey(String pref_key,
								 Object key, boolean val) {

		pref_key = pref_key.replace("#", String.valueOf(key));

		editor.putBoolean(pref_key, val);

	}

	public static void putBoolean(String pref_key, boolean val) {

		editor.putBoolean(pref_key, val);

	}

	/**
	 * With readAgain false, the XML defaults are applied only if they have not been applied
	 * before.
	 */
	public static void markFirstUseDone() {

		PreferenceManager.setDefaultValues(AppConfig.context,
				XmlIds.preferences, false);

	}

	public static void putInt(String pref_key, int val) {

		editor.putInt(pref_key, val);

	}

	public static void putStringForKey(String pref_key,
								Object key, String val) {

		pref_key = pref_key.replace("#", String.valueOf(key));

		editor.putString(pref_key, val);

	}

	public static void putString(String pref_key, String val) {

		editor.putString(pref_key, val);

	}

}
