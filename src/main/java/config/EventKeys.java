package config;

/** Keys of event maps. */
public abstract class EventKeys {
	/** Set true once the destination has answered a request row. */
	public static final String executed = "executed";
	/** An EventListener under this key gets the event alone. */
	public static final String dest_pp = "dest_pp";
	public static final String tag = "tag";
	public static final String res__lang_supported = "res__lang_supported";
}
