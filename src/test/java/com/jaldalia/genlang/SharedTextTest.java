/*
 * Checks the share path end to end. A SEND intent with plain text goes to acti_receiver, which
 * finishes at once and starts acti_alpha. When acti_alpha resumes with that intent, the text
 * appears in the panel that had focus and its translation appears in the other panel. A second
 * case checks that a SEND with no text starts nothing and leaves acti_receiver.sharedText as it
 * was. The statically imported reset() runs at the start of the first test and after each test,
 * because the preferences and that static field outlive a single test.
 */
package com.jaldalia.genlang;

import static com.jaldalia.genlang.PanelMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.classes.acti_receiver;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.translate.TranslatorWindow;
import app.translate2.PrefsUtils;

/** Text shared by another app (SEND text/plain) lands in the active panel and is translated. */
@RunWith(RobolectricTestRunner.class)
public class SharedTextTest {

    /**
     * Runs after each test, so the next test does not start with the preferences, language pair or
     * shared text this one left behind.
     */
    @After
    public void fresh() throws Exception {
        reset();
    }

    @Test
    public void sharedTextLandsInTheActivePanelAndIsTranslated() throws Exception {
        reset();
        // Marks the first run as done; otherwise the first-run defaults would overwrite the en/es
        // pair saved on the next line.
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", "en", "", "es");
        TestApp.useServer();
        ActivityController<acti_alpha> app = Robolectric.buildActivity(acti_alpha.class).setup();
        fg_duo duo = TestApp.duo(app.get());
        // Focus is what makes panel 1 the active panel, so the shared text is expected there and
        // not in panel 0.
        duo.panels[1].inputField.requestFocus();   // the user was working in the Spanish panel
        // Pausing and stopping the main activity matches the user leaving it for the app they
        // share from.
        app.pause().stop();

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "perro");
        acti_receiver receiver = Robolectric.buildActivity(acti_receiver.class, send).setup().get();
        // The receiver only hands the text on: it must be finishing already, and the activity it
        // started must be acti_alpha.
        assertTrue(receiver.isFinishing());
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(acti_alpha.class.getName(), next.getComponent().getClassName());

        // The same activity instance is restarted and gets the receiver's intent as a new intent,
        // so it is not created again.
        app.restart().newIntent(next).resume();
        // Polls because the translation runs on real worker threads: "perro" in the Spanish panel
        // must produce "dog" in the English panel.
        assertTrue(TestApp.waitFor(() -> duo.panels[0].getInputText().equals("dog")));
        assertEquals("perro", duo.panels[1].getInputText());
        // Once it has been used, the static hand-over field is emptied, so a later resume does not
        // insert the text again.
        assertEquals("", acti_receiver.sharedText);
    }

    /** Without a text the receiver closes, starts nothing and keeps the text it had. */
    @Test
    public void sendWithoutTextIsIgnored() {
        // The field is given a value first, so the assertion at the end can show that the receiver
        // did not touch it.
        acti_receiver.sharedText = "earlier";
        acti_receiver receiver = Robolectric.buildActivity(acti_receiver.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertTrue(receiver.isFinishing());
        assertNull(shadowOf(receiver).getNextStartedActivity());
        assertEquals("earlier", acti_receiver.sharedText);
    }
}
