package app.res.resources;

import com.jaldalia.genlang.R;

/**
 * Layout resource IDs extracted from project resources.
 */
public abstract class LayoutRes {

    /**
     * These raw layout ids must match the packaged resources.
     */
    public static final int layoutItemA=2131558402;
    public static final int layoutItemB=2131558405;

    public static final int rateDialog=R.layout.dialog_rate;
    public static final int promoFragment=R.layout.fg_promo;
    public static final int item_promo=R.layout.item_promo;
    public static final int themeEditActivity=R.layout.acti_thimi_edi;
    public static final int fragmentBigText=R.layout.fg_big_text;
    public static final int fragmentLangList=R.layout.fg_lang_list;

    // language list rows (LanguageListAdapter) and voice list rows (VoiceListAdapter)
    public static final int sectionLayout=R.layout.item_lang_section;
    public static final int actionLayout=R.layout.item_lang_action;
    public static final int blankLayout=R.layout.item_lang_blank;
    public static final int voiceSectionLayout=R.layout.item_voice_section;
    public static final int voiceActionLayout=R.layout.item_voice_action;
    public static final int voiceBlankLayout=R.layout.item_voice_blank;
}
