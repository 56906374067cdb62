package res;

import com.jaldalia.genlang.R;

/**
 * Preference XML ids.
 */
public abstract class XmlIds {

    public static final int preferences = R.xml.root_preferences;

    /** The theme editor's preferences (acti_thimi_edi). */
    public static final int themeEditPrefs = R.xml.thimi_edi_prefs;
}
