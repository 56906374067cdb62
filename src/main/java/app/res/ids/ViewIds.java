package app.res.ids;

import com.jaldalia.genlang.R;

/**
 * View IDs extracted from main layout resources.
 */
public abstract class ViewIds {

    /**
     * This raw resource id must match the packaged resources.
     */
    public static final int idAction=2131296674;

    /** fg_lang_sel goes back through the nav host with this id. */
    public static final int langChosenMessage=R.id.nav_host;

    public static final int listView=R.id.lang_listview;
    public static final int editText=R.id.big_text_edit;

    // language and voice rows
    public static final int nameText=R.id.row_name;
    public static final int landText=R.id.row_land;
    public static final int flagImage=R.id.row_flag;
    public static final int actionButton=R.id.row_action;
    public static final int voiceName=R.id.row_voice_name;
    public static final int engineText=R.id.row_engine;
    public static final int checkIcon=R.id.row_check;

    // promo rows
    public static final int promo_icon=R.id.promo_icon;
    public static final int promo_image=R.id.promo_image;
    public static final int promo_title=R.id.promo_title;
    public static final int promo_details=R.id.promo_details;

    // menu items: fg_lang_sel (LayoutRes.langSelMenu) and fg_big_text (LayoutRes.bigTextMenu)
    public static final int searchItem=R.id.menu_lang_search;
    public static final int zoomInItem=R.id.menu_zoom_in;
    public static final int zoomOutItem=R.id.menu_zoom_out;
    public static final int animationItem=R.id.menu_animation;
    public static final int editItem=R.id.menu_edit;
}
