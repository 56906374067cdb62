package config;

/** Keys of the keyboard event. */
public abstract class EventKey {
	public static final String changed = "changed";
	public static final String came = "came";
	public static final String gone = "gone";
	public static final String active = "active";
}
