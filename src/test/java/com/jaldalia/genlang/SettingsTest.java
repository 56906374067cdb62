/*
 * Tests the settings screen reached from the options menu. row, pick and typeNumber drive
 * preferences and menus the way taps would, and the other test classes reuse them together with
 * prefsOfThisTest and next. The screen must list its fixed keys. The number preference must accept
 * only digits, store an Integer and emit an event. The link, share and shortcut rows must start
 * their intents or shortcut. The text-size slider at its maximum must set a font scale of 2 once
 * the activity is recreated. Turning translations off must empty the target's translation section,
 * and the consent row must appear only while the static consentReady flag is set.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.genlang.frag.fg_settings.fg_settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.translate.TranslatorWindow;
import app.translate2.AppRater;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;
import config.AppConfig;
import data.EventListener;
import data.ParamMap;

/** The settings screen from the activity menu, its three own preference kinds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric makes a new application (with empty prefs) for each test, while the app's static prefs handles
     * keep the first test's: point them at this test's prefs.
     */
    @Before
    public void freshPrefs() {
        prefsOfThisTest();
    }

    public static void prefsOfThisTest() {
        PrefsUtils.prefs = null;
        PrefsUtils.initPrefs(RuntimeEnvironment.getApplication());
        AppRater.initPrefs();
    }

    /**
     * Kept in fields so that the listener lives as long as the test instance that checks its
     * events.
     */
    final List<ParamMap> events = new ArrayList<>();
    final EventListener listener = events::add;

    /** The row view of a preference, scrolled into view. */
    static View row(PreferenceFragmentCompat f, String key) {
        // The adapter also implements PreferencePositionCallback, which maps a key to its adapter
        // position.
        RecyclerView list = f.getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Scrolling and idling lay the row out; a row off screen would have no view holder, and
        // the next line would fail.
        list.scrollToPosition(pos);
        TestApp.idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens the options menu (the activity's and its screens' items) and picks an item. */
    static void pick(android.app.Activity a, int id) {
        // A PopupMenu only supplies an empty Menu, which the activity's panel callbacks then fill
        // in the framework's order: create, then prepare so that item visibility is set, then
        // select.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        TestApp.idle();
    }

    /** Types a number into a number preference's dialog and confirms it; returns the dialog's input field. */
    static EditText typeNumber(PreferenceFragmentCompat f, String key, String text) {
        row(f, key).performClick();
        TestApp.idle();
        EditText input = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        input.setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return input;
    }

    /**
     * Reads from the application's shadow, so it also catches intents that were started from a
     * preference context and not from the activity.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsScreenAndItsPreferences() throws Exception {
        acti_alpha a = TestApp.start();
        ListenerRegistry.addListener(listener);
        // Records the theme value before opening, to prove that showing the number preference does
        // not write it.
        assertEquals(1, PrefsUtils.getInt("pref__theme", 0));
        pick(a, R.id.fg_settings);
        fg_settings f = (fg_settings) TestApp.screen(a);
        assertEquals(1, PrefsUtils.getInt("pref__theme", 0));                 // opening changed no number
        for (String key : new String[] {"dict__defin", "dict__trans", "dict__phonet", "dict__suggest", "app__text_size",
                "pref__theme", "reset_theme_do", "com share_app", "com show_facebook", "com about_app", "com shortcut_app"})
            assertNotNull(key, f.findPreference(key));
        // consent is not given (the stand-in does not require it): the entry is gone
        assertNull(f.findPreference("com show_gdpr_consent"));
        // The policy row stays even though the consent row is absent.
        assertNotNull(f.findPreference("com show_web_policy"));

        // the theme number: digits only, the summary shows what was typed, the value goes out as an Integer
        EditText input = typeNumber(f, "pref__theme", "2");
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, input.getInputType());
        assertEquals("2", f.findPreference("pref__theme").getSummary().toString());
        // The event value must be the Integer 2 and not the string "2".
        assertTrue(events.stream().anyMatch(e -> e.has("click_com__int_edit") && Integer.valueOf(2).equals(e.get("value"))));
        assertEquals(2, PrefsUtils.getInt("pref__theme", 0));

        row(f, "com show_web_policy").performClick();
        Intent policy = next();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(AppConfig.AdConfig.privacyPolicyUrl, policy.getDataString());

        row(f, "com share_app").performClick();
        // Sharing starts a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this translator: \n" + a.getPackageName() + "\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // The page link is a fixed Uri compared exactly.
        row(f, "com show_facebook").performClick();
        assertEquals("https://www.facebook.com/example_page", next().getDataString());

        row(f, "com shortcut_app").performClick();
        assertEquals(1, a.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        assertTrue(events.stream().anyMatch(e -> "com shortcut_app".equals(e.get("key"))));

        // the text size slider, tapped at its right end: its maximum, 200 %, applied when the screen comes back
        SeekBar bar = row(f, "app__text_size").findViewById(R.id.seekbar);
        // A tap at x = bar width, y = 10, given as a DOWN then an UP, moves the thumb to the far
        // end, which is 200.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth(), 10, 0));
        assertEquals(200, PrefsUtils.getInt("app__text_size", 0));
        // The activity's controller is read by reflection so that pause and resume can be driven;
        // the assertNotSame below shows that the activity was recreated.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(a), "controller");
        main.pause().resume();
        TestApp.idle();
        assertNotSame(a, main.get());
        // A stored 200 % becomes a font scale of 200 / 100 = 2.0.
        assertEquals(2f, ((acti_alpha) main.get()).getResources().getConfiguration().fontScale, 0);
    }

    @Test
    public void translationsSwitchedOffLeaveTheTargetWithoutTranslations() throws Exception {
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", "en", "", "es");
        acti_alpha a = TestApp.start();
        pick(a, R.id.fg_settings);
        // Clicking the translations row turns the option off, and going back shows the panels
        // again.
        row((fg_settings) TestApp.screen(a), "dict__trans").performClick();
        a.onBackPressed();
        fg_duo duo = TestApp.duo(a);
        TranslateTest.type(duo.panels[0], "house");
        // the source keeps its definitions, the target its phonetics, and shows no translations
        assertTrue(TestApp.waitFor(() -> TranslateTest.html(duo.panels[0]).contains("a building for living in")));
        assertTrue(TestApp.waitFor(() -> TranslateTest.html(duo.panels[1]).contains("CASA")));
        String target = TranslateTest.html(duo.panels[1]);
        assertFalse(target, target.contains("title-gen title_one"));
    }

    @Test
    public void consentEntryShowsWhenConsentIsGivenAndOpensTheForm() throws Exception {
        acti_alpha a = TestApp.start();
        // Set after start but before opening settings, because the screen decides whether to show
        // the consent row when it is built; finally resets the static flag.
        AppConfig.AdConfig.consentReady = true;
        try {
            ListenerRegistry.addListener(listener);
            pick(a, R.id.fg_settings);
            fg_settings f = (fg_settings) TestApp.screen(a);
            row(f, "com show_gdpr_consent").performClick();
            assertTrue(events.stream().anyMatch(e -> "com show_gdpr_consent".equals(e.get("key"))));
        } finally {
            AppConfig.AdConfig.consentReady = false;
        }
    }
}
