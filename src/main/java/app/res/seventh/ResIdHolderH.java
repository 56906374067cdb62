/*
 * Holds one fixed int constant, resId, in an abstract holder class.
 */
package app.res.seventh;

public abstract class ResIdHolderH {
	public static final int resId = 2131296922;
}
