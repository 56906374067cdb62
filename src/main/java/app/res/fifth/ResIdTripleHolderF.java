/*
 * Holds three fixed int constants that nothing here computes or changes.
 */
package app.res.fifth;

public abstract class ResIdTripleHolderF {
	public static final int firstResId = 2131296518;
	public static final int secondResId = 2131296798;
	public static final int thirdResId = 2131296924;
}
