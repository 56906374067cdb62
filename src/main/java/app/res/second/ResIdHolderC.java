/*
 * Exposes the layout R.layout.tab_snap as the single constant resId.
 */
package app.res.second;

import com.jaldalia.genlang.R;

public abstract class ResIdHolderC {
	public static final int resId = R.layout.tab_snap;
}
