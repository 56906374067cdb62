/*
 * Holds two fixed int constants, firstResId and secondResId, never computed here.
 */
package app.res.third;

public abstract class ResIdPairHolderD {
	public static final int firstResId = 2131296564;
	public static final int secondResId = 2131296720;
}
