/*
 * Exposes R.id.no_clickable as the single static constant resId.
 */
package app.res.attr;

import com.jaldalia.genlang.R;

public abstract class ResIdHolderI {
	public static final int resId = R.id.no_clickable;
}
