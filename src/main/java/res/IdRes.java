package res;

import com.jaldalia.genlang.R;

/**
 * View ids of the rate dialog, the promo screen, the theme editor and the font size preference.
 */
public abstract class IdRes {

    public static final int rateMessage = R.id.rate_message;
    public static final int rateButton = R.id.rate_button;
    public static final int laterButton = R.id.rate_later_button;
    public static final int neverButton = R.id.rate_never_button;

    public static final int promoList = R.id.promo_list;
    public static final int promoTitle = R.id.promo_list_title;
    public static final int promoButton = R.id.promo_button;

    public static final int prefsContainer = R.id.prefs_container;

    // androidx.preference's seekbar widget layout
    public static final int seekbar = R.id.seekbar;
    public static final int seekbarValue = R.id.seekbar_value;
}
