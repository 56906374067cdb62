/*
 * Holds one layout resource identifier, assigned in a static initializer.
 */
package app.res;

public abstract class ResourceIds {

	public static final int layoutId;

	static {
		layoutId = 2130969409;
	}
}
