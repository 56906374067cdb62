/*
 * Small numeric helpers: linear range mapping, lenient parsing that returns a fallback instead of
 * throwing, hex color formatting and random numbers.
 */
package app.translate2;

import android.graphics.Color;

import java.util.Random;

public abstract class ValueUtils {

	/**
	 * Maps val from min1..max1 onto min2..max2; for example, 5 in 0..10 onto 100..200 gives 150.
	 * Equal min1 and max1 divide by zero and give infinity or NaN.
	 */
	public static float mapLinear(float min1, float max1, float min2,
			float max2, float val) {
		return min2 + ((val - min1) * ((max2 - min2) / (max1 - min1)));
	}

	/**
	 * Inverse of mapLinear: 150 with the same ranges gives back 5.
	 */
	public static float mapLinearInverse(float min1, float max1, float min2,
			float max2, float val) {
		return min1 + (val - min2) / ((max2 - min2) / (max1 - min1));
	}

	/**
	 * Eight hex digits including alpha: opaque red, 0xFFFF0000, gives "#FFFF0000".
	 */
	public static String toHexColor(int val) {
		return String.format("#%08X", val);
	}

	/**
	 * Only the three exact spellings count as true. A null input throws inside the try and yields
	 * false.
	 */
	public static boolean parseBoolean(String val) {

		boolean res = false;

		try {

			if (val.equals("true")) {
				res = true;
			} else if (val.equals("TRUE")) {
				res = true;
			} else if (val.equals("True")) {
				res = true;
			}

		} catch (Exception e) {
		}

		return res;

	}

	public static float parseFloat(String val) {

		float res = 0f;

		try {
			res = Float.parseFloat(val);
		} catch (Exception e) {
		}

		return res;

	}

	public static Integer parseInteger(String val) {

		int res = 0;

		try {
			res = Integer.parseInt(val);
		} catch (Exception e) {
		}

		return res;

	}

	public static Integer parseIntWithDefault(String val, int val_default) {

		int res = val_default;

		try {
			res = Integer.parseInt(val);
		} catch (Exception e) {
		}

		return res;

	}

	/**
	 * A leading '#' is parsed as a color, anything else as a decimal int. Failures print the stack
	 * trace and return 0.
	 */
	public static Integer parseColorOrInt(String str) {

		int result = 0;

		try {

			if (str.startsWith("#")) {
				result = Color.parseColor(str);
			} else {
				result = Integer.parseInt(str);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return result;

	}

	public static Long parseLong(String value) {

		Long result = 0L;
		
		try {
			result = Long.parseLong(value);
		}catch(Exception e) {}
		
		return result;
		
	}

	/**
	 * The result lies in 0..maximum inclusive; for example, 3 gives 0 to 3.
	 */
	public static int randomUpTo(int maximum) {

	    return (int) ((Math.random() * (maximum + 1)));

	}

	public static String randomStringInRange(int bottom, int top) {

	    return String.valueOf((int) (Math.random() * (top - bottom)) + bottom);

	}

	/**
	 * bottom is inclusive and top exclusive: (2, 5) gives 2, 3 or 4.
	 */
	public static int randomIntInRange(int bottom, int top) {

	    return (int) (Math.random() * (top - bottom)) + bottom;

	}

	/**
	 * Drawn once, when the class is initialized.
	 */
	public static int randomSeed = generateSeed();

	/**
	 * The seed lies in 150000..998998, since nextInt(849999) returns 0..849998.
	 */
	public static Integer generateSeed() {

		Random rand = new Random();

		int seed = 150000 + rand.nextInt(849999);
		rand.nextInt(50000);

		return seed;

	}

}
