package app.res.resources;

import com.jaldalia.genlang.R;

public abstract class DrawableRes {

    /**
     * VoiceListAdapter uses this as the selected-row background before tinting it.
     */
    public static final int drawableBackground=2131230812;

    /** PromoAdapter: the app logo, and the store badge for "gplay". */
    public static final int promo1=R.drawable.promo_logo;
    public static final int promo2=R.drawable.promo_badge;
}
