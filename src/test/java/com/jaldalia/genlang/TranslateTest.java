/*
 * Runs the two-panel translator against the local translation server. It checks the translated
 * text, the dictionary HTML, the suggestion bar, the worker threads' lifecycle, language
 * detection, and the failure and offline paths. start() saves a language pair, points the app at
 * the server and builds acti_alpha, keeping the controller; close() tears that controller down
 * after each test. close() also points the app at the server again, because one test replaces the
 * URL. Helpers read state: html gives the last page loaded into a panel's WebView, workers gives
 * the task_windo_ threads newer than start, and threadErrors gives what background threads throw.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.translate.TranslatorWindow;
import app.translate2.ApiConfig;
import app.translate2.PrefsUtils;
import config.AppConfig;
import config.Secrets;

/** Text typed in one panel shows translated in the other. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * Set to null by a test that has already destroyed the app itself, so close() skips tearing it
     * down a second time.
     */
    ActivityController<acti_alpha> app;
    /**
     * Worker threads already alive before this test's app was built; workers() leaves them out.
     */
    Set<Thread> older;

    /** TestApp.start(), keeping the controller so that the test can pause the app and close it at the end. */
    fg_duo start(String from, String to) throws Exception {
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        TranslatorWindow.saveLangPair("", from, "", to);
        // The auto-detect flag at index 0 is true only when the source code is "auto".
        PrefsUtils.putBooleanForKey("side_#__lang_auto_is", 0, from.equals("auto"));
        TestApp.useServer();
        older = workers();
        app = Robolectric.buildActivity(acti_alpha.class).setup();
        return TestApp.duo(app.get());
    }

    @After
    public void close() throws Exception {
        if (app != null) app.pause().stop().destroy();
        // Restores the server URLs, since serverDownShowsNotTranslatedAfterRetries points the
        // translate template at a closed port.
        TestApp.useServer();
    }

    static void type(TranslatorWindow w, String text) {
        w.inputField.requestFocus();
        w.inputField.setText(text);
    }

    static String html(TranslatorWindow w) {
        // Gives "" when nothing has been loaded yet, so callers can call contains without checking
        // for null.
        return shadowOf(w.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The live worker threads of this test's app (apps of earlier tests may still run theirs). */
    Set<Thread> workers() {
        // Threads are matched by name prefix; the set is a snapshot, so a thread that ends later
        // stays in it.
        Set<Thread> w = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("task_windo_")).collect(Collectors.toSet());
        if (older != null) w.removeAll(older);
        return w;
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so equals inside waitFor never throws.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** What the background threads that the action starts throw within a second. */
    static List<Throwable> threadErrors(Runnable action) throws InterruptedException {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Every thread's uncaught exception goes into the list; the finally block restores the old
        // handler even if the action throws.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            action.run();
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        return errors;
    }

    @Test
    public void typedTextShowsTranslatedInOtherPanelWithDictionary() throws Exception {
        fg_duo duo = start("en", "es");
        TranslatorWindow source = duo.panels[0], target = duo.panels[1];
        type(source, "hello");
        assertTrue(TestApp.waitFor(() -> target.getInputText().equals("hola")));
        // the target shows phonetics and the translations table, the source the definitions with synonyms and examples
        assertTrue(TestApp.waitFor(() -> html(target).contains("HOLA") && html(target).contains("hello , hi")));
        // The source panel's dictionary page is built separately from the target's, so it gets its
        // own wait.
        assertTrue(TestApp.waitFor(() -> html(source).contains("a greeting") && html(source).contains("hello, hello.")));

        // a misspelt word: the source panel's suggestion bar offers the server's spelling
        type(source, "helo");
        // Panel 0's views are found through its container trans_window__1; the suggestion text and
        // its row both sit inside it.
        View panel0 = duo.fragmentView.findViewById(R.id.trans_window__1);
        TextView sugg = panel0.findViewById(R.id.tv_suggestion);
        assertTrue(TestApp.waitFor(() -> sugg.getText().toString().equals("hello")));
        assertEquals(View.VISIBLE, panel0.findViewById(R.id.lila_suggestion).getVisibility());

        // the workers run while fg_duo is resumed and stop on pause
        Set<Thread> running = workers();
        // A resumed fg_duo runs exactly two workers; the pause below must end both of them.
        assertEquals(2, running.size());
        app.pause();
        assertTrue(TestApp.waitFor(() -> running.stream().noneMatch(Thread::isAlive)));
        app.resume();
        // The ended threads are added to older, so the count after resume covers only the two new
        // threads that resume started.
        older.addAll(running);
        assertEquals(2, workers().size());
    }

    @Test
    public void autoSourceIsReplacedByTheDetectedLanguage() throws Exception {
        fg_duo duo = start("auto", "es");
        type(duo.panels[0], "hund");
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("perro")));
        // The source panel's code changes from "auto" to the detected "de".
        assertEquals("de", duo.panels[0].langCode);
    }

    @Test
    public void serverDownShowsNotTranslatedAfterRetries() throws Exception {
        fg_duo duo = start("en", "es");
        int port;
        // Port 0 makes the system pick a free port, which is closed at once, so requests to it are
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Uses the same parameter layout as the server's template but points at the closed port,
        // so every attempt fails.
        ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.translate, "*****http://127.0.0.1:" + port + "/translate?sl=x1x&tl=x2x&q=x3x");
        type(duo.panels[0], "house");
        String msg = app.get().getString(R.string.not_translated);
        // The toast comes only after the retries have failed, which is why the test waits for it
        // rather than checking once.
        assertTrue(TestApp.waitFor(() -> toast().equals(msg)));
        assertEquals("", duo.panels[1].getInputText());
        // the spinner went off with the failed attempts
        assertEquals(View.GONE, duo.fragmentView.findViewById(R.id.trans_window__1).findViewById(R.id.img_loading).getVisibility());
    }

    /** A panel's dictionary page built after the app closed is dropped, not shown through the activity that is gone. */
    @Test
    public void dictionaryBuiltAfterTheAppClosedIsDropped() throws Exception {
        TranslatorWindow w = start("en", "es").panels[0];
        app.pause().stop().destroy();
        app = null;
        // "[]" means the page load on the destroyed activity threw nothing on any background
        // thread within the second that threadErrors waits.
        assertEquals("[]", threadErrors(() -> w.loadDictAsync("<b>hello</b>")).toString());
    }

    @Test
    public void offlineShowsWarningAndTranslatesWhenOnlineAgain() throws Exception {
        fg_duo duo = start("en", "es");
        ConnectivityManager cm = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(duo.panels[0], "dog");
        String offline = app.get().getString(R.string.offline_warning), back = app.get().getString(R.string.online_again);
        assertTrue(TestApp.waitFor(() -> toast().equals(offline)));
        assertEquals("", duo.panels[1].getInputText());

        // Restoring a connected Wi-Fi network must bring the online toast and the pending
        // translation without the user typing again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(TestApp.waitFor(() -> toast().equals(back)));
        assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals("perro")));
    }
}
