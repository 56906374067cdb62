/*
 * Settings screen inflated from the root preferences XML. When AppConfig.AdConfig.consentReady is
 * false, it finds the privacy category and removes the consent entry from it. That lookup depends
 * on the hierarchy that setPreferencesFromResource has just built.
 */
package com.jaldalia.genlang.frag.fg_settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.jaldalia.genlang.R;

import config.AppConfig;

public class fg_settings extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // remove the gdpr consent entry when the flag is not set
        if (!AppConfig.AdConfig.consentReady) {
            PreferenceCategory cat_privacy = findPreference("cat_privacy");

            Preference pref_consent = cat_privacy.findPreference("com show_gdpr_consent");
            cat_privacy.removePreference(pref_consent);

        }

    }

}
