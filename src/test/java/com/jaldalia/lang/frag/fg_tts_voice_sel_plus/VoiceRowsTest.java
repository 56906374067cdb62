/*
 * Checks how fg_tts_voice_xsel builds its voice rows from TextToSpeechManager's static engines and
 * voices, and how TextToSpeechManager labels a voice. The first test installs five shadow voices
 * under one engine entry and collects them into the static voice list. It then builds rows for
 * German, and for a language with only device voices, and puts the app's engines and voices back
 * in finally. The second test checks the start or end of the labels built from voice names,
 * locales and features.
 */
package com.jaldalia.lang.frag.fg_tts_voice_sel_plus;

import static org.junit.Assert.*;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.translate2.TextToSpeechManager;
import data.SpeechParams;

/** How the voice picker's rows come from the device's voices. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRowsTest {

    /**
     * Quality 400, latency 200 and no network needed; the feature set is empty unless features are
     * given.
     */
    static Voice voice(String name, Locale locale, String... features) {
        return new Voice(name, locale, 400, 200, false, new HashSet<>(Arrays.asList(features)));
    }

    /** voice name=flag,selected of each row, sorted (the device gives its voices in no order) */
    static String rows(fg_tts_voice_xsel sel) {
        // Rows and choices match by index; the row map supplies the flag and the selected mark,
        // the choice supplies the voice name.
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < sel.rows.size(); i++)
            out.add(((SpeechParams) sel.choices.get(i)).voiceName + "=" + ((Map) sel.rows.get(i)).get("flag") + "," + ((Map) sel.rows.get(i)).get("selected"));
        // Sorted because the row order is not fixed; the network voice has an empty name, so it
        // sorts first as "=flag_de,false".
        Collections.sort(out);
        return String.join(" ", out);
    }

    @Test
    public void rowsHoldTheNetworkVoiceAndTheDevicesVoicesOfTheLanguage() {
        for (Voice v : new Voice[] {voice("v1", Locale.GERMANY), voice("v2", new Locale("de", "AT", "x")),
                voice("v3", new Locale("de")), voice("v4", Locale.FRANCE), voice("v5", new Locale("ceb", "PH"))})
            ShadowTextToSpeech.addVoice(v);
        TextToSpeech.EngineInfo engine = new TextToSpeech.EngineInfo();
        engine.name = "com.google.android.tts";
        engine.label = "Speech Services";
        // Keeps the app's static engines and voices so that finally can restore them for later
        // tests.
        HashMap engines = TextToSpeechManager.engines, entry = new HashMap();
        ArrayList voices = new ArrayList(), devicesVoices = TextToSpeechManager.voices;
        entry.put("engine", engine);
        entry.put("tts", new TextToSpeech(RuntimeEnvironment.getApplication(), null));
        TextToSpeechManager.engines = new HashMap();
        TextToSpeechManager.engines.put(engine.name, entry);
        // collectVoices fills the new list from this engine, and that list replaces the app's
        // voices for buildRows.
        TextToSpeechManager.collectVoices(voices, engine.name);
        TextToSpeechManager.voices = voices;
        try {
            fg_tts_voice_xsel sel = new fg_tts_voice_xsel();
            // The current choice is v2 with rate 1.5 and pitch 0.8; the rows must mark v2 as
            // selected and copy its rate and pitch to every choice.
            sel.current = new SpeechParams("com.google.android.tts", "de");
            sel.current.voiceName = "v2";
            sel.current.rate = 1.5f;
            sel.current.pitch = 0.8f;
            sel.buildRows();
            // the network voice first; then de_DE, de_AT (variant dropped) and de (its full locale), not fr or ceb
            assertEquals("Online voice", ((Map) sel.rows.get(0)).get("name"));
            assertEquals("inet_engine", ((SpeechParams) sel.choices.get(0)).engine);
            // v2, de_AT, gets Austria's flag and the selected mark. v1 and v3 get the German flag,
            // and fr_FR and ceb_PH do not appear.
            assertEquals("=flag_de,false v1=flag_de,false v2=flag_at,true v3=flag_de,false", rows(sel));
            for (Object c : sel.choices) {
                assertEquals(1.5f, ((SpeechParams) c).rate, 0);                // the chosen voice keeps rate and pitch
                assertEquals(0.8f, ((SpeechParams) c).pitch, 0);
                // Every choice carries the requested language "de", including the de_AT voice.
                assertEquals("de", ((SpeechParams) c).language);
            }

            // a language with no network voice lists its device voices only
            sel.current = new SpeechParams("inet_engine", "ceb");
            sel.buildRows();
            // With inet_engine and "ceb" there is no network row, only v5, flagged by its country
            // PH.
            assertEquals("v5=flag_ph,false", rows(sel));
        } finally {        // the app's engines for the tests after this one
            TextToSpeechManager.engines = engines;
            TextToSpeechManager.voices = devicesVoices;
        }
    }

    @Test
    public void voiceLabels() {
        String google = "com.google.android.tts", samsung = "com.samsung.SMT";
        // For this engine, a name ending in female or male yields that word as the label's last
        // part.
        assertTrue(TextToSpeechManager.buildVoiceLabel(google, voice("de-x-female", Locale.GERMANY), " - ").endsWith(" - female"));
        assertTrue(TextToSpeechManager.buildVoiceLabel(google, voice("de-x-male", Locale.GERMANY), " - ").endsWith(" - male"));
        // For this engine, the gender comes from the voice's features rather than from its name.
        assertTrue(TextToSpeechManager.buildVoiceLabel(samsung, voice("deu_DEU_f", Locale.GERMANY, "female"), " - ").endsWith(" - female"));
        assertTrue(TextToSpeechManager.buildVoiceLabel(google, voice("de-x-abc", new Locale("de", "AT", "x")), " - ").endsWith(" - x"));
        // The same name with a locale that has no variant gives a label that starts with "Voice "
        // instead.
        assertTrue(TextToSpeechManager.buildVoiceLabel(google, voice("de-x-abc", Locale.GERMANY), " - ").startsWith("Voice "));
    }
}
