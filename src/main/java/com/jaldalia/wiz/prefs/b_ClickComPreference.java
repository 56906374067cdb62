/*
 * Runs one app action chosen by the preference key when the preference is clicked, then sends a
 * click_com_pref event carrying the key to ListenerRegistry. The key checks are independent, so a
 * key that matches none of them only sends the event. The actions receive the context as an
 * Activity.
 */
package com.jaldalia.wiz.prefs;

import com.jaldalia.genlang.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.base.ActivityCallbacks;

import config.AppConfig;

import app.translate2.AdManager;
import app.translate2.AppHelper;
import app.translate2.AppRater;
import app.translate2.ListenerRegistry;

//Preference which triggers common app actions, selected by its key

public class b_ClickComPreference extends Preference {

    final Context context;

    public b_ClickComPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onClick() {
        // The cast needs the preference to be inflated with an Activity context; any other context
        // throws ClassCastException here.
        Activity act = (Activity) context;
        String key = getKey();

        if (key.equals("com show_web_policy")) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(AppConfig.AdConfig.privacyPolicyUrl));
            // If no app can open the policy URL, the click does nothing further instead of
            // crashing.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {

            }
        }

        if (key.equals("com show_gdpr_consent")) {
            // The host activity must also implement ActivityCallbacks, because its adBanner is
            // passed on.
            AdManager.loadConsentForm(act, ((ActivityCallbacks)act).adBanner);
        }

        if (key.equals("com share_app")) {
            AppRater.shareAppLink(act);
        }

        if (key.equals("com show_facebook")) {
            AppRater.openFacebookPage(act, "example_page");
        }

        if (key.equals("com about_app")) {
            AppHelper.showAboutDialog(act);
        }

        if (key.equals("com shortcut_app")) {
            // The shortcut targets the class of the hosting activity.
            AppHelper.createShortcut(act.getClass(), "app_shortcut", R.string.app_short_name, R.string.app_short_name, R.mipmap.sample_shortcut);
        }

        // Sent on every click, whether or not an action ran.
        ListenerRegistry.sendEvent("click_com_pref", true, "key", key);

    }


}
