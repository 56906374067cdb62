package app.res.resources;

public abstract class DrawableRes {

    /**
     * VoiceListAdapter uses this as the selected-row background before tinting it.
     */
    public static final int drawableBackground=2131230812;
}
