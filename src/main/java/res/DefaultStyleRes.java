package res;

import com.jaldalia.genlang.R;

/**
 * Default style attrs of the preference widgets.
 */
public abstract class DefaultStyleRes {

    public static final int seekBarPreferenceStyle = R.attr.seekBarPreferenceStyle;
}
