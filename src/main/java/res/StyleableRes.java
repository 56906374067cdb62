/*
 * Makes the font-size seek preference read its XML attributes through the SeekBarPreference
 * styleable of androidx.preference, under fontsize-named constants.
 */
package res;

import com.jaldalia.genlang.R;

/**
 * androidx.preference's SeekBarPreference styleable, read by b_Fontsize_Seek_Preference.
 */
public abstract class StyleableRes {

    /**
     * The attribute array to pass to obtainStyledAttributes; each index constant below is a
     * position in this array, so they must be used with it.
     */
    public static final int[] fontsizeSeekPreference = R.styleable.SeekBarPreference;
    public static final int fontsizeSeekPreferenceMin = R.styleable.SeekBarPreference_min;
    /**
     * The maximum is the android: namespace attribute, while the other indices are the library's
     * own attributes.
     */
    public static final int fontsizeSeekPreferenceMax = R.styleable.SeekBarPreference_android_max;
    public static final int fontsizeSeekPreferenceIncrement = R.styleable.SeekBarPreference_seekBarIncrement;
    public static final int fontsizeSeekPreferenceAdjustable = R.styleable.SeekBarPreference_adjustable;
    public static final int fontsizeSeekPreferenceShowValue = R.styleable.SeekBarPreference_showSeekBarValue;
    public static final int fontsizeSeekPreferenceLiveUpdate = R.styleable.SeekBarPreference_updatesContinuously;
}
