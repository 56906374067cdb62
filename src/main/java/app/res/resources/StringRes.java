/*
 * Holds four string resource ids as literal ints rather than R references.
 */
package app.res.resources;

public abstract class StringRes {

    public static final int stringA=2131820743;
    public static final int stringB=2131820825;
    public static final int stringC=2131820826;
    public static final int stringD=2131820828;
}
