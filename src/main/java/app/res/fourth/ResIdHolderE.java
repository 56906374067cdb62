/*
 * Holds one fixed int constant, resId, in an abstract holder class.
 */
package app.res.fourth;

public abstract class ResIdHolderE {
	public static final int resId = 2130968928;
}
