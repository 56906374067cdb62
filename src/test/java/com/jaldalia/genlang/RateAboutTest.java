/*
 * Drives three dialogs. The rate dialog is forced to show at start, and its later, never and rate
 * buttons are checked against the stored don't-show flag and the store intent. recordLaunch is
 * checked for the launch count and the prompt date it derives from the first launch. The about
 * dialog leads through its negative button to an input dialog, where a pasted code is rejected and
 * only logged as an event. Each test rebinds the static prefs first, and a forced flag is reset in
 * finally.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_settings.fg_settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.translate2.AdManager;
import app.translate2.AppRater;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;
import config.AppConfig;
import data.EventListener;
import data.ParamMap;

/** The rate dialog at start, the about dialog and its input dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateAboutTest {

    @Before
    public void freshPrefs() {
        SettingsTest.prefsOfThisTest();
    }

    /**
     * Keeps the dialog from before the start, so that a dialog left over from an earlier start
     * cannot pass as the new one.
     */
    static Dialog rateDialogAtStart() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(before, d);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Every rate button must dismiss the dialog after the main looper has run.
     */
    static void click(Dialog d, int id) {
        ((Button) d.findViewById(id)).performClick();
        TestApp.idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void rateDialogButtons() throws Exception {
        // Makes the rate dialog open at every start; it is static, so finally switches it off
        // again.
        AppConfig.AppFlags.forceRate = true;
        try {
            AppRater.prefs.edit().clear().commit();
            Dialog d = rateDialogAtStart();
            assertEquals(d.getContext().getString(R.string.rate_message), ((TextView) d.findViewById(R.id.rate_message)).getText());
            assertEquals("\u2665 \u2665 Rate \u2665 \u2665", ((Button) d.findViewById(R.id.rate_button)).getText().toString());
            // Later keeps the don't-show flag false, so the dialog may return.
            click(d, R.id.rate_later_button);
            assertFalse(AppRater.prefs.getBoolean(AppRater.RateKeys.dontShowAgainKey, false));

            click(rateDialogAtStart(), R.id.rate_never_button);
            assertTrue(AppRater.prefs.getBoolean(AppRater.RateKeys.dontShowAgainKey, false));

            // The never button set the flag, so the prefs are cleared again to test the rate
            // button from a clean state.
            AppRater.prefs.edit().clear().commit();
            click(rateDialogAtStart(), R.id.rate_button);
            // Rating sets the same flag as never, and also opens the store page of the app's own
            // package.
            assertTrue(AppRater.prefs.getBoolean(AppRater.RateKeys.dontShowAgainKey, false));
            Intent store = SettingsTest.next();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("com.jaldalia.genlang"));
        } finally {
            AppConfig.AppFlags.forceRate = false;
        }
    }

    @Test
    public void launchesAreCountedAndTheFirstPromptDateIsSet() throws Exception {
        TestApp.start();
        AppRater.prefs.edit().clear().commit();
        // Taken before the calls, so the saved first-launch time must fall between now and now
        // plus 5 s.
        long now = System.currentTimeMillis();
        AppRater.recordLaunch(null);
        AppRater.recordLaunch(null);
        long first = AppRater.prefs.getLong(AppRater.RateKeys.firstLaunchKey, 0);
        assertEquals(2, AppRater.prefs.getLong(AppRater.RateKeys.launchCountKey, 0));
        assertTrue(first >= now && first - now < 5000);
        // The prompt date is three days after the first launch: first + 3 × 86,400,000 ms = first
        // + 259,200,000 ms.
        assertEquals(first + 3 * 86400000L, AppRater.prefs.getLong(AppRater.RateKeys.promptDateKey, 0));
    }

    // held by the test: the registry keeps its listeners weakly
    final List<ParamMap> events = new ArrayList<>();
    final EventListener listener = events::add;

    @Test
    public void aboutDialogInputAndLockedCodes() throws Exception {
        acti_alpha a = TestApp.start();
        // The field keeps the listener reachable for the whole test.
        ListenerRegistry.addListener(listener);

        SettingsTest.pick(a, R.id.fg_settings);
        SettingsTest.row((fg_settings) TestApp.screen(a), "com about_app").performClick();
        TestApp.idle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(" - gplz\ndate:         24-10-03 // 13:46:41"));
        assertTrue(message, message.startsWith("*****  GenLang ***** \n\nversion:   1.0 - "));   // the manifest's

        // The negative button of the about dialog opens the input dialog.
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(about, input);

        // an ad-free code that no key can unlock
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", " ad-MTIzNDU2Nzg= "));
        // The neutral button takes the clipboard text. No new dialog opens and both ad-free
        // settings stay off; the logged user_str has no surrounding spaces, so the pasted text was
        // trimmed before the event.
        input.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertSame(input, ShadowDialog.getLatestDialog());
        assertFalse(AppConfig.AppFlags.adsDisabled);
        assertFalse(PrefsUtils.getBoolean(AppConfig.PrefKeyNames.adFreeKey, false));
        assertTrue(events.stream().anyMatch(e -> "ad-MTIzNDU2Nzg=".equals(e.get("user_str")) && e.has("user_in")));
        // A code with the "ad-" prefix that does not unlock gives "Invalid !"; text without the
        // prefix comes back as the second argument unchanged.
        assertEquals("Invalid !", AdManager.redeemAdCode("ad-MTIzNDU2Nzg=", ""));
        assertEquals("as is", AdManager.redeemAdCode("MTIzNDU2Nzg=", "as is"));

        // the log viewer stays locked
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume-down opens no dialog, so the input dialog is still the latest one.
        assertSame(input, ShadowDialog.getLatestDialog());
    }
}
