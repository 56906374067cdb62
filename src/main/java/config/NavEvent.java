package config;

/** Event key sent when back is pressed. */
public abstract class NavEvent {
	public static final String back_click = "back_click";
}
