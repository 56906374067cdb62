package com.jaldalia.wiz.prefs;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.translate2.ListenerRegistry;
import app.translate2.ValueUtils;

/**
 * Text preference whose entry is limited to digits and stored as an integer.
 */
public class b_IntEditTextPreference extends EditTextPreference {

    public b_IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnBindEditTextListener(b_IntEditTextPreference::configureInput);
        setOnPreferenceChangeListener(b_IntEditTextPreference.this::onValueChanged);
    }

    // restricts the editor to numeric input
    private static void configureInput(EditText editText) {
        // TYPE_CLASS_NUMBER without the signed or decimal flags offers no minus sign or decimal
        // point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Returns false, so the library does not store the change itself. Listeners get the parsed
     * Integer, and the summary gets the raw text.
     */
    private boolean onValueChanged(Preference preference, Object newValue) {
        String key = getKey();
        String valueStr = (String) newValue;

        Integer value = ValueUtils.parseInteger(valueStr);

        ListenerRegistry.sendEvent("click_com__int_edit", true, "key", key, "value", value);

        preference.setSummary(String.valueOf(newValue));

        return false;
    }

    // stores the text as an integer value
    @Override
    protected boolean persistString(String value) {
        return persistInt(ValueUtils.parseInteger(value));
    }

    @Override
    protected String getPersistedString(String defaultValue) {
        return defaultValue;
    }

}
