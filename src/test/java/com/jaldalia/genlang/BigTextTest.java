/*
 * Drives the big-text screen fg_big_text from the activity's menu. It opens with the source and
 * the translation joined by "=", hides the ad banner, zooms by fontStep, cycles the animation, and
 * turns editing on and off through the text field's key listener. On return the kept font size,
 * animation and edited text come back. A second test checks the zoom limits of 8 and 800 and the
 * animation order.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;

import android.widget.EditText;

import androidx.navigation.Navigation;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.translate.TranslatorWindow;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;

/** Big text from fg_duo's menu, zoom, animation, edit mode, settings kept. */
@RunWith(RobolectricTestRunner.class)
public class BigTextTest {

    @Before
    public void freshPrefs() {
        // Each test gets its own preferences, so settings kept by big text do not leak between
        // tests.
        SettingsTest.prefsOfThisTest();
    }

    @Test
    public void bigTextShowsZoomsAnimatesEditsAndKeepsSettings() throws Exception {
        // Skips the first-run setup and fixes the pair to English to Spanish, so typing hello
        // gives hola.
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", "en", "", "es");
        acti_alpha a = TestApp.start();
        fg_duo duo = TestApp.duo(a);
        duo.panels[0].inputField.requestFocus();
        duo.panels[0].inputField.setText("hello");
        // waitFor polls until the translation reaches panel 1.
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("hola")));

        SettingsTest.pick(a, R.id.menu_translate__big_text);
        fg_big_text big = (fg_big_text) TestApp.screen(a);
        assertTrue(a.getSupportActionBar().isShowing());                // its options are in the bar
        EditText edit = a.findViewById(R.id.big_text_edit);
        // The source, a line with =, then the translation.
        assertEquals("hello\n=\nhola", edit.getText().toString());
        // 8 is View.GONE: the banner is hidden on this screen.
        assertEquals(8, a.adBanner.getVisibility());

        // fontSize is static, so it is read before zooming to compare against.
        int size = fg_big_text.fontSize;
        SettingsTest.pick(a, R.id.menu_zoom_in);
        assertEquals(size + big.fontStep, fg_big_text.fontSize);
        // The size is in dp: the pixel size is the new size times density, cast to int.
        assertEquals((int) ((size + big.fontStep) * a.getResources().getDisplayMetrics().density), edit.getTextSize(), 1);

        SettingsTest.pick(a, R.id.menu_animation);
        assertEquals("pulsing", big.animation);
        // Picking an animation also starts it on the text field.
        assertNotNull(edit.getAnimation());

        // Read-only mode has no key listener; edit mode sets one.
        assertNull(edit.getKeyListener());
        SettingsTest.pick(a, R.id.menu_edit);
        assertNotNull(edit.getKeyListener());
        edit.setText("big words");
        // Leaving edit mode keeps the typed text.
        SettingsTest.pick(a, R.id.menu_edit);
        assertNull(edit.getKeyListener());

        a.onBackPressed();
        TestApp.idle();
        assertTrue(TestApp.screen(a) instanceof fg_duo);
        // 0 is View.VISIBLE: the banner is back on fg_duo.
        assertEquals(0, a.adBanner.getVisibility());
        assertFalse(ListenerRegistry.containsListener(big));           // left the registry with its view

        // opened again without a request: the kept settings come back
        fg_big_text.fontSize = 40;
        Navigation.findNavController(a, R.id.nav_host).navigate(R.id.fg_big_text);
        fg_big_text again = (fg_big_text) TestApp.screen(a);
        assertEquals("big words", ((EditText) a.findViewById(R.id.big_text_edit)).getText().toString());
        assertEquals(size + again.fontStep, fg_big_text.fontSize);
        assertEquals("pulsing", again.animation);

        // left while editing: the typed text is kept
        SettingsTest.pick(a, R.id.menu_edit);
        ((EditText) a.findViewById(R.id.big_text_edit)).setText("more words");
        a.onBackPressed();
        TestApp.idle();
        Navigation.findNavController(a, R.id.nav_host).navigate(R.id.fg_big_text);
        TestApp.idle();
        assertEquals("more words", ((EditText) a.findViewById(R.id.big_text_edit)).getText().toString());
    }

    @Test
    public void zoomStaysWithinBoundsAndAnimationCycles() throws Exception {
        acti_alpha a = TestApp.start();
        Navigation.findNavController(a, R.id.nav_host).navigate(R.id.fg_big_text);
        fg_big_text big = (fg_big_text) TestApp.screen(a);
        fg_big_text.fontSize = 796;
        big.zoomIn();
        // From 796 a zoom in stops at 800, and another leaves it there; from 12 a zoom out gives
        // 8, the floor.
        assertEquals(800, fg_big_text.fontSize);
        big.zoomIn();
        assertEquals(800, fg_big_text.fontSize);
        fg_big_text.fontSize = 12;
        big.zoomOut();
        assertEquals(8, fg_big_text.fontSize);
        big.zoomOut();
        assertEquals(8, fg_big_text.fontSize);

        // Starting from nothing, five cycles pass through all four animations and wrap back to
        // nothing.
        big.animation = "nothing";
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            big.cycleAnimation();
            seen.append(big.animation).append(' ');
        }
        assertEquals("pulsing flashing rotating yrotate nothing ", seen.toString());
    }
}
