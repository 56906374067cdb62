/*
 * Classifies the screen and reports its size from the default display's metrics and the current
 * orientation. isTablet and getDisplayLengthDp both measure along the orientation: the height in
 * portrait and the width in landscape. getScreenDiagonalInches uses both sides.
 */
package app.translate2;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class ScreenUtils {

	/**
	 * The 480 threshold is in raw pixels, not dp. Example: a 720x1280 screen in portrait checks
	 * its height, 1280 > 480, and returns true.
	 */
	public static boolean isTablet(Activity activity) {

		Display display = activity.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
		display.getMetrics(outDisplayMetrics);

		int width = outDisplayMetrics.widthPixels;
		int height = outDisplayMetrics.heightPixels;

		boolean is_portrait = isPortrait(activity);

		if (width > 480 && !is_portrait) {
			return true;
		}

		return height > 480 && is_portrait;

	}

	public static boolean isPhone(Activity activity) {

		return !isTablet(activity);

	}

	/**
	 * Any orientation other than landscape, including undefined, counts as portrait.
	 */
	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Converts each side to inches as pixels / densityDpi and takes the hypotenuse. Example:
	 * 1080x1920 at 480 dpi gives 2.25 and 4 inches, so about 4.59.
	 */
	public static Float getScreenDiagonalInches( Activity activity) {

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);

		return (float) Math.sqrt(Math.pow(metrics.widthPixels
						/ (double) metrics.densityDpi, 2)
						+ Math.pow(metrics.heightPixels / (double) metrics.densityDpi,
						2));

	}

	/**
	 * Returns pixels divided by densityDpi, which is a length in inches. Example: a portrait
	 * height of 1920 px at 480 dpi gives 4.0.
	 */
	public static Float getDisplayLengthDp(Activity activity) {

		float dpi = activity.getResources().getDisplayMetrics().densityDpi;

		Display display = activity.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
		display.getMetrics(outDisplayMetrics);

		int heightPx = outDisplayMetrics.heightPixels;
		int widthPx = outDisplayMetrics.widthPixels;

		boolean isPortrait = isPortrait(activity);

		Float result = 0f;

		if (isPortrait) {
			result = heightPx / dpi;
		} else {
			result = widthPx / dpi;
		}

		return result;

	}

	public static DisplayMetrics getScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

}
