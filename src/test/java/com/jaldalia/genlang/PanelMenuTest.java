package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.classes.acti_receiver;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.lang.frag.fg_big_text.fg_big_text;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.res.ids.ViewIds;
import app.translate.TranslatorWindow;
import app.translate2.AudioCacheHelper;
import app.translate2.Clipboard;
import app.translate2.FileCopier;
import app.translate2.ListenerRegistry;
import app.translate2.ApiConfig;
import app.translate2.PrefsUtils;
import config.AppConfig;
import config.Secrets;

/** The panel popup menu (copy, paste, web search, reset, big text, save audio, share audio). */
@RunWith(RobolectricTestRunner.class)
public class PanelMenuTest {

    /** Starts the app with panel 0 in English and panel 1 in Spanish, and types the text into panel 0. */
    static fg_duo startTyped(String text) throws Exception {
        reset();
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", "en", "", "es");
        fg_duo duo = TestApp.duo(TestApp.start());
        duo.panels[0].inputField.requestFocus();
        duo.panels[0].inputField.setText(text);
        assertTrue(TestApp.waitFor(() -> !duo.panels[1].getInputText().isEmpty()));
        return duo;
    }

    /** As in a new process: the host keeps static state from test to test (the screens' event listeners, a shared
     * text, the banner and keyboard flags, FileProvider's cache of paths), while it gives every test a new data
     * folder. */
    static void reset() throws Exception {
        ListenerRegistry.listeners.clear();
        acti_receiver.sharedText = "";
        AppConfig.AdConfig.bannerEnabled = true;
        AppConfig.KeyboardState.visible = false;
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void fresh() throws Exception {
        reset();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the panel's menu button and picks the item from the popup that opens. */
    static void pick(TranslatorWindow w, int itemId) {
        w.getRootView().findViewById(w.windowIndex == 1 ? R.id.trans_window__2 : R.id.trans_window__1)
                .findViewById(R.id.btn_window_menu).performClick();
        TestApp.idle();
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(list.getChildAt(i), i, itemId);
        TestApp.idle();
    }

    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (listIn(((ViewGroup) v).getChildAt(i)) != null) return listIn(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** The intent inside the share chooser the activity started last. */
    static Intent shared(Activity a) throws Exception {
        assertTrue(TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The bytes behind a shared content Uri, read through the app's FileProvider (the stream is left open: the
     * host can't close a provider's descriptor). */
    static byte[] read(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri).readAllBytes();
    }

    static String head(byte[] b) {
        return new String(b, 0, Math.min(4, b.length), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Answers the document picker the activity started last with a new file; returns that file. */
    static File answerPicker(Activity a, int requestCode, String type) throws Exception {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        assertEquals(type, r.intent.getType());
        assertEquals(requestCode, r.requestCode);
        File f = File.createTempFile("picked", ".bin");
        f.deleteOnExit();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    @Test
    public void copyResetPasteSearchAndBigText() throws Exception {
        fg_duo duo = startTyped("dog");
        acti_alpha a = (acti_alpha) duo.getActivity();
        TranslatorWindow p0 = duo.panels[0], p1 = duo.panels[1];
        assertEquals("perro", p1.getInputText());

        pick(p1, R.id.menu_copy);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\nperro"));
        assertEquals("perro", Clipboard.paste());

        pick(p0, R.id.menu_reset);
        assertEquals("", p0.getInputText());
        assertEquals("", p1.getInputText());
        idleFor(300);
        assertTrue(p0.inputField.hasFocus());

        // pasted into the Spanish panel, the text is translated into the English one
        pick(p1, R.id.menu_paste);
        assertEquals("perro", p1.getInputText());
        assertTrue(TestApp.waitFor(() -> p0.getInputText().equals("dog")));

        pick(p0, R.id.menu_search);
        Intent send = shared(a);
        assertEquals("dog", send.getStringExtra(Intent.EXTRA_TEXT));

        pick(p1, R.id.menu_big_text);
        fg_big_text big = (fg_big_text) TestApp.screen(a);
        assertEquals("perro", ((EditText) big.getView().findViewById(ViewIds.editText)).getText().toString());
        a.onBackPressed();
        assertTrue(TestApp.screen(a) instanceof fg_duo);
        assertTrue(a.getSupportActionBar().isShowing());                // its title and menu are back
    }

    @Test
    public void saveAudioToAPickedFileAndShareIt() throws Exception {
        fg_duo duo = startTyped("hello");
        acti_alpha a = (acti_alpha) duo.getActivity();

        pick(duo.panels[1], R.id.menu_save_mp3);
        File saved = answerPicker(a, 31, "audio/mpeg");
        assertTrue(TestApp.waitFor(() -> saved.length() > 0));
        assertEquals("RIFF", head(Files.readAllBytes(saved.toPath())));   // the stand-in's speech audio

        pick(duo.panels[1], R.id.menu_share_audio);
        Intent send = shared(a);
        assertEquals("audio/*", send.getType());
        assertEquals("RIFF", head(read(send.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    /** With the network voice down the device's engine writes the audio; the file is copied once the engine is done. */
    @Test
    public void savedDeviceSpeechWaitsForTheEngine() throws Exception {
        reset();
        ChooseVoiceTest.deviceTts();
        acti_alpha[] a = {null};
        fg_duo duo = ListenTest.startGerman(a, "inet_engine|de||1.0|1.0");
        ShadowTextToSpeech engine = shadowOf(ChooseVoiceTest.ttsReady());
        try (ServerSocket s = new ServerSocket(0)) {
            ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.speech, "*****http://127.0.0.1:" + s.getLocalPort() + "/speech?q=x1x");
        }
        pick(duo.panels[1], R.id.menu_save_mp3);
        File saved = answerPicker(a[0], 31, "audio/mpeg");
        assertTrue(TestApp.waitFor(() -> engine.getLastSynthesizeToFile() != null));
        Thread.sleep(1500);                                               // the engine takes more than a second
        assertEquals(0, saved.length());
        Files.write(engine.getLastSynthesizeToFile().toPath(), "RIFF".getBytes());
        engine.getUtteranceProgressListener().onDone("save-voice");
        assertTrue(TestApp.waitFor(() -> saved.length() > 0));
        assertEquals("RIFF", head(Files.readAllBytes(saved.toPath())));
    }

    /** A result goes to the panel whose code it carries (30 + panel); a cancelled pick, an empty panel or an empty
     * clipboard changes nothing. */
    @Test
    public void resultsReachOnlyTheirPanelAndEmptyInputsDoNothing() throws Exception {
        fg_duo duo = startTyped("dog");
        acti_alpha a = (acti_alpha) duo.getActivity();
        pick(duo.panels[0], R.id.menu_save_mp3);
        File f0 = answerPicker(a, 30, "audio/mpeg");
        pick(duo.panels[1], R.id.menu_save_mp3);
        File f1 = answerPicker(a, 31, "audio/mpeg");
        assertTrue(TestApp.waitFor(() -> f0.length() > 0 && f1.length() > 0));
        // the stand-in's audio: a 44-byte header, then 400 samples a character ("dog", "perro")
        assertEquals(44 + 3 * 400, f0.length());
        assertEquals(44 + 5 * 400, f1.length());

        pick(duo.panels[0], R.id.menu_save_mp3);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        File cancelled = File.createTempFile("cancelled", ".bin");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(cancelled)));
        Thread.sleep(1500);
        TestApp.idle();
        assertEquals(0, cancelled.length());

        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        pick(duo.panels[0], R.id.menu_paste);
        assertEquals("dog", duo.panels[0].getInputText());
        pick(duo.panels[0], R.id.menu_reset);
        pick(duo.panels[0], R.id.menu_save_mp3);
        pick(duo.panels[0], R.id.menu_share_audio);
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** Every file the app shares (screenshots in temp, the audio transfer folder, the synthesized speech file) lies
     * under the FileProvider's paths, so its content Uri resolves. */
    @Test
    public void everySharedFileResolvesThroughTheProvider() throws Exception {
        reset();
        File[] files = {
                FileCopier.resolveLocation("app_cache:", "temp", FileCopier.screenshotFileName()),
                new File(FileCopier.resolveRootFor("app_cache:", AppConfig.CacheConfig.dirName + "/transfers"),
                        AudioCacheHelper.buildFileName("hi", "en")),
                FileCopier.resolveLocation("app_cache:", "", FileCopier.makeAudioFileName("hi", "en")),
        };
        for (File f : files) {
            Files.write(f.toPath(), f.getName().getBytes());
            Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.jaldalia.genlang.provider", f);
            assertEquals(f.getName(), new String(read(uri)));
        }
    }
}
