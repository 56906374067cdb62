/*
 * Holds one fixed int constant, resId, in an abstract holder class.
 */
package app.res.sixth;

public abstract class ResIdHolderG {
	public static final int resId = 2131296919;
}
