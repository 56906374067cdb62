/*
 * Looks up drawables, dimensions and strings through the app context held in AppConfig, either by
 * resource ID or by a name resolved with getIdentifier. Name lookups return 0 for unknown names.
 * The two drawable fallbacks differ: getDrawableOrDefault returns a black ColorDrawable and
 * getDrawableByName returns null.
 */
package app.translate2;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import config.AppConfig;

public abstract class ResourceUtils {

	public static Drawable getDrawable(int resId) {
		return AppConfig.context.getDrawable(resId);
	}

	public static Drawable getDrawableOrDefault(int resId) {

		Drawable drawable;

		try {
			drawable = AppConfig.context.getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			drawable = new ColorDrawable(Color.BLACK);
		}

		return drawable;

	}

	public static int getDrawableId(String name) {

		return AppConfig.context.getResources().getIdentifier(name, "drawable",
				AppConfig.context.getPackageName());

	}

	/**
	 * Returns the pixel size of attribute resId as styled for this activity, or -1 when it has no
	 * dimension. The TypedArray is recycled after the single read.
	 */
	public static int getThemeDimension(Activity activity, int resId) {

		TypedValue outValue = new TypedValue();
		TypedArray a = activity.obtainStyledAttributes(outValue.data,
				new int[] { resId });
		int value = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return value;

	}

	/**
	 * Looks the name up among mipmap resources. An unknown name gives id 0, getDrawable then
	 * throws NotFoundException, and null is returned.
	 */
	public static Drawable getDrawableByName(String resName) {

		Drawable res;

		try {

			res = AppConfig.context.getResources().getDrawable(
					getMipmapId(resName));

		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
			res = null;

		}

		return res;

	}

	public static int getMipmapId(String name) {

		return AppConfig.context.getResources().getIdentifier(name, "mipmap",
				AppConfig.context.getPackageName());

	}

	public static String getStringById(int resId) {
		return AppConfig.context.getResources().getString(resId);
	}

}
