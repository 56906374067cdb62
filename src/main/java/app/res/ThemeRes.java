package app.res;

import com.jaldalia.genlang.R;

/**
 * The activity themes ThemeColors switches between.
 */
public abstract class ThemeRes {

    public static final int light = R.style.AppTheme;
    public static final int dark = R.style.AppTheme_Dark;
}
