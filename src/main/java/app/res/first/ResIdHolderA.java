/*
 * Exposes R.id.taskWatchDogHeaderAnim as the single static constant resId.
 */
package app.res.first;

import com.jaldalia.genlang.R;

public abstract class ResIdHolderA {
	public static final int resId = R.id.taskWatchDogHeaderAnim;
}
