package config;

import android.content.Context;
import android.os.Build;

/**
 * Static settings and state shared by the whole app. The values fixed at start are set in
 * app.core.AppConfigInit; the rest are defaults here or state written while the app runs.
 */
public abstract class AppConfig {

	/** The application context, set first thing in globo.onCreate. */
	public static Context context;

	public static class APP {
		public static String config_version;
		public static int main_layout;
		/** Top-level navigation destinations. */
		public static int[] view_ids;
		public static boolean init_session_ran;
	}

	public static class DEVICE {
		/** Build date and time, two spaces between them. */
		public static String buildTime;
		public static boolean IS_BIG_SCREEN;
		public static boolean IS_SMALL_SCREEN;
		public static boolean IS_DISPLAY_MEDIUM;
		public static Float displayLengthDp = 0f;
		public static Float screenSize = 0f;
	}

	/** AES keys of the hidden values; none is made here, so they stay empty. */
	public static class keys {
		public static String primaryKey = "";
		public static String secondaryKey = "";
	}

	public static class AdConfig {
		public static String privacyPolicyUrl;
		public static String appId;
		public static String bannerAdUnitId;
		public static String secondBannerAdUnitId;
		public static String interstitialAdUnitId;
		public static boolean consentReady;
		/** Interstitial requests still to skip before one is shown. */
		public static int interstitialSkipCount;
		/** False while a screen hides the banner (big text). */
		public static boolean bannerEnabled = true;
	}

	public static class AppFlags {
		public static boolean adsDisabled;
		public static boolean adFreeUnlocked;
		public static boolean testAds;
		public static boolean logEnabled;
		public static boolean logKeyEnabled;
		public static boolean secondCodeEntered;
		public static boolean thirdCodeEntered;
		public static boolean forceShortcut;
		public static boolean forceRate;
		public static boolean offline;
		public static boolean debug;
		public static boolean verbose;
		public static boolean backupDisabled;
		/** Theme prefs (theme editor) override the theme file. */
		public static boolean customThemes = true;
		public static boolean showAllPromos;
	}

	public static class PrefKeyNames {
		/** SharedPreferences key of the stored ad-free unlock. */
		public static String adFreeKey = "ad_free_unlocked";
	}

	public static class BuildInfo {
		public static String flavor;
		public static long minLaunchCount = 5;
		public static int promptIntervalDays = 7;
		public static int daysUntilFirstPrompt = 3;
	}

	public static class KeyboardState {
		/** Soft keyboard shown, kept by AppHelper.watchKeyboard. */
		public static boolean visible;
		/** Hide the panels' toolbar while the keyboard is up. */
		public static boolean autoHideToolbar = true;
		public static int keyboardHeight;
		public static boolean portrait = true;
		public static boolean tablet;
		public static int sdkInt = Build.VERSION.SDK_INT;
		/** Install time in ms. */
		public static long installTime;
		public static Object screenInfo;
	}

	public static class SpeechRange {
		/** 0..100 percent maps onto these; 50 gives the normal 1.0. */
		public static float minPitch = 0.1f;
		public static float maxPitch = 1.9f;
		public static float minRate = 0.1f;
		public static float maxRate = 1.9f;
	}

	public static class MiscConfig {
		public static int appCode;
		public static int expected;
		public static int actual;
		/** Translation runs only while activeMode equals defaultMode. */
		public static int activeMode;
		public static int defaultMode;
	}

	public static class ShortcutTiming {
		/** ms after install before the shortcut is offered. */
		public static long delay;
	}

	public static class CacheConfig {
		/** Folder inside the app cache for files handed to the user; "" is the cache itself, whose
		 * one-level mkdir (FileCopier.getAppCacheFile) then makes the audio "transfers" folder. */
		public static String dirName = "";
		public static String imageCacheName;
	}

	public static class DbConfig {
		public static String name;
		public static String path;
	}

	public static class TranslationFlags {
		public static boolean onlineEnabled = true;
		public static boolean offlineEnabled;
		public static boolean backupEnabled = true;
		public static String defaultEngine = "tapp";
		/** The online engine last answered. */
		public static boolean online;
		public static String key = "";
	}

	public static class Status {
		public static boolean primaryReady;
		public static long lastInitTime;
		public static String initResponse = "";
		public static boolean backupReady;
	}

	public static class ActivitySlot {
		/** Class of the fragment on screen. */
		public static Class currentFragment;
	}
}
