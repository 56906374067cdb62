/*
 * Maps readable names to the R layout and menu ids used by fragments, a dialog, an activity and
 * the list adapters.
 */
package app.res.resources;

import com.jaldalia.genlang.R;

/**
 * Layout and menu resource ids.
 */
public abstract class LayoutRes {

    /** The option menus of fg_big_text and fg_lang_sel. */
    public static final int bigTextMenu=R.menu.menu_big_text;
    public static final int langSelMenu=R.menu.menu_lang_sel;

    public static final int rateDialog=R.layout.dialog_rate;
    public static final int promoFragment=R.layout.fg_promo;
    public static final int item_promo=R.layout.item_promo;
    public static final int themeEditActivity=R.layout.acti_thimi_edi;
    public static final int fragmentBigText=R.layout.fg_big_text;
    public static final int fragmentLangList=R.layout.fg_lang_list;

    // language list rows (LanguageListAdapter) and voice list rows (VoiceListAdapter)
    public static final int sectionLayout=R.layout.item_lang_section;
    /**
     * Together with sectionLayout above, LanguageListAdapter picks these by row type: 1 is
     * section, 2 is action, 0 is blank.
     */
    public static final int actionLayout=R.layout.item_lang_action;
    public static final int blankLayout=R.layout.item_lang_blank;
    /**
     * VoiceListAdapter uses the same mapping: type 1 is section, 2 is action, 0 is blank.
     */
    public static final int voiceSectionLayout=R.layout.item_voice_section;
    public static final int voiceActionLayout=R.layout.item_voice_action;
    public static final int voiceBlankLayout=R.layout.item_voice_blank;
}
