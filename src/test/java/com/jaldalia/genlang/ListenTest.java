/*
 * Checks the listen button of panel 1 on two speech paths. startGerman saves an English to German
 * pair, a voice string for panel 1 and the first-run flag before the app starts, then waits until
 * panel 1 shows "hallo". One test expects the device engine to speak that text with the saved
 * voice. The other expects a media player on the cached network speech file, which a second tap
 * ends and a third tap replays without fetching again.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.translate.TranslatorWindow;
import app.translate2.MediaLoader;
import app.translate2.PrefsUtils;

/** The speak button speaks the panel's text with the device's TTS or the network voice. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    /** Panel 1 speaks German with the given voice (chosen earlier in the voice picker). */
    static fg_duo startGerman(acti_alpha[] a, String voice) throws Exception {
        // Prefs are written before TestApp.start so that the app finds them at launch; set
        // afterwards, they would come too late.
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("hello", "en", "", "de");
        // The voice string has pipe-separated fields: engine, language, voice name, then two more
        // values. Key index 1 targets panel 1.
        PrefsUtils.putStringForKey("side_#__voice", 1, voice);
        // The activity goes out through the one-element array because the method's return value is
        // already the panel screen.
        a[0] = TestApp.start();
        fg_duo duo = TestApp.duo(a[0]);
        // Translation finishes asynchronously, so the test polls until "hallo" reaches panel 1.
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("hallo")));
        return duo;
    }

    @Test
    public void speaksWithDeviceVoice() throws Exception {
        ChooseVoiceTest.deviceTts();
        acti_alpha[] a = {null};
        startGerman(a, "com.google.android.tts|de|de-de-x-female-local|1.0|1.0");
        TextToSpeech tts = ChooseVoiceTest.ttsReady();
        a[0].findViewById(2131296588).findViewById(R.id.btn_listen).performClick();
        // Both the text and the voice name come from the engine's shadow; the name is the third
        // field of the saved voice string.
        assertEquals("hallo", shadowOf(tts).getLastSpokenText());
        assertEquals("de-de-x-female-local", shadowOf(tts).getCurrentVoice().getName());
    }

    @Test
    public void playsNetworkSpeechAndStopsOnSecondTap() throws Exception {
        acti_alpha[] a = {null};
        // An empty voice-name field with the "inet_engine" engine selects the network path.
        startGerman(a, "inet_engine|de||1.0|1.0");
        // the host's media player knows the file the app will play
        File f = MediaLoader.localFile(MediaLoader.forSpeech("hallo", "de"));
        // Gives the shadow player a 1000 ms track with no preparation delay for this path, so that
        // it can prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The create listener may fire off the test thread while waitFor reads the list, so the
        // list is a concurrent one.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        View speak = a[0].findViewById(2131296588).findViewById(R.id.btn_listen);
        speak.performClick();
        assertTrue(TestApp.waitFor(() -> players.size() == 1 && players.get(0).isPlaying()));
        assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertEquals("RIFF", new String(Files.readAllBytes(f.toPath()), 0, 4, "US-ASCII"));   // the stand-in's WAV

        speak.performClick();
        // END means the first player was released rather than just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Gives a delayed start time to happen; a count still at 1 proves that the tap only
        // stopped playback.
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(1, players.size());                                                     // nothing new started

        // a third tap plays the cached file: no request rewrites it
        assertTrue(f.setLastModified(1000));
        speak.performClick();
        assertTrue(TestApp.waitFor(() -> players.size() == 2 && players.get(1).isPlaying()));
        assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(players.get(1)).getDataSource());
        assertEquals(1000, f.lastModified());
    }
}
