/*
 * Constants that alias R.string resource ids under the names callers use, grouped by the feature
 * that reads them, so a resource can be swapped by changing only the right-hand side here.
 */
package res;

import com.jaldalia.genlang.R;

/**
 * String resource ids, under the names the callers use.
 */
public abstract class StringIds {

    // dictionary part-of-speech and section labels (TransUtil.buildPosNames)
    public static final int PHONET = R.string.dict_phonet;
    /**
     * Every constant in this group points at dict_ followed by its own name in lower case, so a
     * new part of speech follows the same pattern.
     */
    public static final int ADJECTIVE = R.string.dict_adjective;
    public static final int TRANS = R.string.dict_trans;
    public static final int DEFIN = R.string.dict_defin;
    public static final int SYNOM = R.string.dict_synom;
    public static final int EXAMP = R.string.dict_examp;
    public static final int VERB = R.string.dict_verb;
    public static final int NOUN = R.string.dict_noun;
    public static final int ADVERB = R.string.dict_adverb;
    public static final int PRONOUN = R.string.dict_pronoun;
    public static final int PREPOSITION = R.string.dict_preposition;
    public static final int CONJUNCTION = R.string.dict_conjunction;
    public static final int EXCLAMATION = R.string.dict_exclamation;
    public static final int INTERJECTION = R.string.dict_interjection;
    public static final int ARTICLE = R.string.dict_article;
    public static final int PARTICLE = R.string.dict_particle;
    public static final int ABBREVIATION = R.string.dict_abbreviation;
    public static final int SYMBOL = R.string.dict_symbol;

    // dictionary HTML (HtmlExporter)
    public static final int translationsTitle = R.string.dict_translations_title;
    /**
     * These follow dict_ plus the name in snake case, except the feminine and masculine labels,
     * which drop the Label suffix.
     */
    public static final int translationExamplesTitle = R.string.dict_translation_examples_title;
    public static final int definitionsTitle = R.string.dict_definitions_title;
    public static final int examplesTitle = R.string.dict_examples_title;
    public static final int synonymsLabel = R.string.dict_synonyms_label;
    public static final int feminineLabel = R.string.dict_feminine;
    public static final int masculineLabel = R.string.dict_masculine;

    // voices (TextToSpeechManager)
    public static final int female = R.string.voice_female;
    /**
     * The voice group uses the voice_ prefix; voice maps to voice_label rather than to a string
     * named voice.
     */
    public static final int male = R.string.voice_male;
    public static final int voice = R.string.voice_label;

    // files, sharing, dialogs
    public static final int ringtoneLabel = R.string.ringtone_label;
    /**
     * Names here differ from their resource names, for example savedMessage is file_saved and
     * saveFailedMessage is file_save_failed.
     */
    public static final int savedMessage = R.string.file_saved;
    public static final int saveFailedMessage = R.string.file_save_failed;
    public static final int screenshotSaved = R.string.screenshot_saved;
    public static final int screenshotFailed = R.string.screenshot_failed;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int shareTitle = R.string.share_title;
    public static final int shareText = R.string.share_text;
    public static final int unavailableMessage = R.string.unavailable_message;
    public static final int aboutButton = R.string.about_button;
    /**
     * This rateButton is a string id and shares its name with IdRes.rateButton, which is a view
     * id; the two are not interchangeable.
     */
    public static final int rateButton = R.string.rate_button;
}
