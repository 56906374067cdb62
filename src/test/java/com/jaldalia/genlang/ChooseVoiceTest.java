/*
 * Drives one voice pick under Robolectric. deviceTts stages a single TTS engine with two voices
 * before the activity starts, and ttsReady reports that engine ready afterwards. The test then
 * opens the picker from a panel's voice button, checks its rows, taps the device voice, and reads
 * back the stored preference and the voice of panels[1]. The helpers must run around TestApp.start
 * in that order, because ttsReady looks up an engine that the app puts into
 * TextToSpeechManager.engines only while it starts.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_tts_voice_sel_plus.fg_tts_voice_xsel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.translate.TranslatorWindow;
import app.translate2.PrefsUtils;
import app.translate2.TextToSpeechManager;

/** A panel's voice button opens the voice picker; a pick is kept as voice_<lang>. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVoiceTest {

    /** The device's part, before the app starts: one TTS engine with a German and a French voice. */
    static void deviceTts() {
        // This ResolveInfo answers the TTS service intent query, so the package manager lists the
        // package as an engine. Its nonLocalizedLabel is the engine name that the picker later
        // shows as engine_str.
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.google.android.tts";
        ri.serviceInfo.name = "com.google.android.tts.Service";
        ri.serviceInfo.nonLocalizedLabel = "Speech Services";
        ri.serviceInfo.applicationInfo = new ApplicationInfo();
        ri.serviceInfo.applicationInfo.packageName = "com.google.android.tts";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), ri);
        // Only German is marked available, but a French voice is added as well, so the picker's
        // filtering by the panel's language can be checked.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-female-local", Locale.GERMANY, 400, 200, false, new HashSet<>()));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-male-local", Locale.FRANCE, 400, 200, false, new HashSet<>()));
    }

    /** The device's part, after the app started: the engines the app opened report that they are ready. */
    static TextToSpeech ttsReady() {
        // Engines are kept per package as maps holding the TextToSpeech under "tts". The entry
        // exists only once TestApp.start has run.
        TextToSpeech tts = (TextToSpeech) ((HashMap) TextToSpeechManager.engines.get("com.google.android.tts")).get("tts");
        // The test calls the listener the app registered with SUCCESS, so the app treats the
        // engine as ready and reads its voices.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void pickDeviceVoiceForPanel() throws Exception {
        deviceTts();
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        // The saved pair gives the second panel German, the language the picker filters by and the
        // one the key voice_de is built from.
        TranslatorWindow.saveLangPair("hello", "en", "", "de");
        acti_alpha a = TestApp.start();
        TextToSpeech tts = ttsReady();
        fg_duo duo = TestApp.duo(a);
        // Clicking btn_voice inside the view found by that id replaces the screen with the picker,
        // which TestApp.screen then returns.
        a.findViewById(2131296588).findViewById(R.id.btn_voice).performClick();

        fg_tts_voice_xsel sel = (fg_tts_voice_xsel) TestApp.screen(a);
        // the instance that only listed the engines is shut down, the engine's own is not
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertFalse(shadowOf(tts).isShutdown());
        // The rows are filled asynchronously after the engine answers, so the test polls with
        // waitFor instead of reading them at once.
        assertTrue(TestApp.waitFor(() -> sel.rows.size() == 2));      // the French voice is left out
        Map net = (Map) sel.rows.get(0), device = (Map) sel.rows.get(1);
        assertEquals(true, net.get("selected"));                        // the panel's voice now
        // The device row carries the voice's display language and the engine's label taken from
        // the ResolveInfo above.
        assertEquals("German - Germany", device.get("land"));
        assertEquals("Speech Services", device.get("engine_str"));
        assertEquals(false, device.get("selected"));
        ListView list = sel.listView;
        // The flag is checked on the row view that the adapter builds for position 1, the German
        // device voice.
        ChooseLanguageTest.assertFlag("flag_de",
                ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_flag)).getDrawable());
        // Tapping the device row closes the picker. It stores the pick as pipe-separated fields:
        // engine package, language code, voice name, then two numbers.
        shadowOf(list).performItemClick(1);

        assertTrue(TestApp.screen(a) instanceof fg_duo);
        assertEquals("com.google.android.tts|de|de-de-x-female-local|1.0|1.0", PrefsUtils.getString("voice_de", ""));
        assertEquals("de-de-x-female-local", duo.panels[1].voice.voiceName);
    }
}
