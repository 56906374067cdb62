/*
 * Clicks the mic button and checks the recogniser intent it starts: the action, request code 101,
 * the es-ES language and the prompt. It then returns a list of results and checks that the first
 * one fills the Spanish panel and its translation fills the English panel. The activity is paused
 * around receiveResult, as when the recogniser's screen covers the app, and destroyed at the end.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.translate.TranslatorWindow;
import app.translate2.PrefsUtils;

/** The mic button starts speech recognition; its result fills the panel and is translated. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    @Test
    public void spokenTextFillsPanelAndIsTranslated() throws Exception {
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", "en", "", "es");
        // started here rather than by TestApp.start(): the recogniser's screen pauses the app
        TestApp.useServer();
        ActivityController<acti_alpha> app = Robolectric.buildActivity(acti_alpha.class).setup();
        acti_alpha a = app.get();
        fg_duo duo = TestApp.duo(a);

        // The mic button is looked up inside the view with this id; the es-ES language asserted
        // below shows it belongs to the Spanish panel.
        a.findViewById(2131296588).findViewById(R.id.btn_speech_input).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // 101 is the request code the app must match when the result comes back.
        assertEquals(101, started.requestCode);
        assertEquals("es-ES", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("Speak now\nSpanish", started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        app.pause();
        // The recogniser returns alternatives in order; only the first, "mundo", is expected in
        // the panel, and "mondo" is ignored.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("mundo", "mondo"))));
        app.resume();
        assertTrue(TestApp.waitFor(() -> duo.panels[0].getInputText().equals("world")));
        assertEquals("mundo", duo.panels[1].getInputText());
        // Torn down here because no @After method closes this controller.
        app.pause().stop().destroy();
    }
}
