package app.res.resources;

import com.jaldalia.genlang.R;

public abstract class DrawableRes {

    /**
     * VoiceListAdapter uses this as the selected-row background before tinting it.
     */
    public static final int drawableBackground=R.drawable.bg_voice_selected;

    /** PromoAdapter: the app logo, and the store badge for "gplay". */
    public static final int promoLogo=R.drawable.promo_logo;
    public static final int promoBadge=R.drawable.promo_badge;
}
