package app.res.strings;

/**
 * String resource IDs extracted from project resources.
 */
public abstract class ButtonRes {

    public static final int buttonA=2131820909;
    public static final int buttonB=2131820910;
}
