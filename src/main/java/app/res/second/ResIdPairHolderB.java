/*
 * Exposes R.id.detectLbl1 and R.id.detectLbl2 as firstResId and secondResId.
 */
package app.res.second;

import com.jaldalia.genlang.R;

public abstract class ResIdPairHolderB {
	public static final int firstResId = R.id.detectLbl1;
	public static final int secondResId = R.id.detectLbl2;
}
