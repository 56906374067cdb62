package config;

/** Event key: the banner's View visibility (Integer). */
public abstract class AdVisibility {
	public static final String ad_visi__set = "ad_visi__set";
}
