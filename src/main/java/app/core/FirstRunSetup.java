/*
 * Runs two one-shot initialisations against an Activity. initFirstRun writes default languages,
 * sample text and side flags, and repeats until the persisted first_time_prefs_done flag is
 * stored. initSession runs once per process behind APP.init_session_ran, restores ad state and
 * installs a cookie handler. Both methods classify the display as small or medium from its dp
 * length, each with its own cutoff.
 */
package app.core;

import android.app.Activity;

import config.AppConfig.APP;
import config.AppConfig.DEVICE;

import app.translate2.AdManager;
import app.translate2.LocaleFlags;
import app.translate2.PrefsUtils;
import app.translate2.ScreenUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * One-time init run when an Activity is available.
 * Sets default language prefs, device size detection, and session flags.
 */
public abstract class FirstRunSetup {

	public static void initFirstRun(Activity activity) {
		PrefsUtils.getPrefs(activity);

		boolean firstTimeDone=PrefsUtils.getBoolean("first_time_prefs_done", false);
		// The flag is written only at the end, so an exception before commitNow makes the defaults
		// run again on the next call.
		if (firstTimeDone) return;

		// First run — set default language prefs

		String langTag = LocaleFlags.getLanguageTag();
		// Side 1 gets the device language tag if languageMap has it, otherwise "en"; side 0 is set
		// to "auto".
		String lang1 = LocaleFlags.languageMap.containsKey(langTag) ? langTag : "en";
		// For example, tag "en-US" yields "hola" and "fr" yields "Hello".
		String text1 = langTag.startsWith("en") ? "hola" : "Hello";

		PrefsUtils.putStringForKey("side_#__lang_xx", 0, "auto");
		PrefsUtils.putStringForKey("side_#__lang_xx", 1, lang1);
		PrefsUtils.putStringForKey("side_#__lang_txt", 0, text1);
		PrefsUtils.putBooleanForKey("side_#__from_here",0,true);
		PrefsUtils.putBooleanForKey("side_#__todo_trans",0,true);
		PrefsUtils.putBooleanForKey("side_#__focus_has",0,true);
		PrefsUtils.putBooleanForKey("side_#__lang_auto_is",0,true);
		PrefsUtils.putBooleanForKey("side_#__lang_auto_is",1,false);

		// Device size detection
		DEVICE.IS_BIG_SCREEN = ScreenUtils.isTablet(activity);
		DEVICE.displayLengthDp = ScreenUtils.getDisplayLengthDp(activity);
		DEVICE.displayLengthDp = ScreenUtils.getDisplayLengthDp(activity);
		// For example, a length of 5.5 marks a small display and 6.0 a medium one.
		if (DEVICE.displayLengthDp < 5.8) {
			DEVICE.IS_SMALL_SCREEN = true;
			DEVICE.IS_DISPLAY_MEDIUM = false;
		} else {
			DEVICE.IS_SMALL_SCREEN = false;
			DEVICE.IS_DISPLAY_MEDIUM = true;
		}

		// Small displays leave app__text_size unset.
		if (DEVICE.IS_DISPLAY_MEDIUM) PrefsUtils.putInt("app__text_size", 150);
		PrefsUtils.putBoolean("first_time_prefs_done", true);
		PrefsUtils.commitNow();
		return;

	}

	// --- Session init (runs once per process) ---

	public static void initSession(Activity activity) {
		// The flag is set before any work, so a later call in the same process returns at once,
		// even if this one threw.
		if (APP.init_session_ran) return;
		APP.init_session_ran = true;

		DEVICE.screenSize = ScreenUtils.getScreenDiagonalInches(activity);

		AdManager.restoreAdState();

		PrefsUtils.commitNow();

		DEVICE.IS_BIG_SCREEN = ScreenUtils.isTablet(activity);
		DEVICE.displayLengthDp = ScreenUtils.getDisplayLengthDp(activity);
		// The cutoff here is 6.8 against 5.8 in initFirstRun, so 6.0 counts as small now; these
		// values replace the first-run ones.
		if (DEVICE.displayLengthDp < 6.8) {
			DEVICE.IS_SMALL_SCREEN = true;
			DEVICE.IS_DISPLAY_MEDIUM = false;
		} else {
			DEVICE.IS_SMALL_SCREEN = false;
			DEVICE.IS_DISPLAY_MEDIUM = true;
		}

		// Sets process-wide cookie handling for java.net connections, using the default in-memory
		// store and accepting every cookie.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}
}
