package com.jaldalia.genlang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.classes.acti_receiver;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.translate.TranslatorWindow;
import app.translate2.PrefsUtils;

/**
 * The README's start, the host's part only: starts the app in Robolectric with the translation stand-in, optionally
 * types -Dtext=... into panel 0 (languages -Dfrom, -Dto), or with -Dshare=true hands it to acti_receiver as a shared
 * text, prints both panels and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String text = System.getProperty("text", "");
        if (!text.isEmpty()) {
            // as after an earlier run: the first-run defaults would replace the two languages
            PrefsUtils.putBoolean("first_time_prefs_done", true);
            TranslatorWindow.saveLangPair("", System.getProperty("from", "en"), "", System.getProperty("to", "es"));
        }
        boolean share = !text.isEmpty() && Boolean.getBoolean("share");
        acti_alpha activity = share ? startShared(text) : TestApp.start();
        fg_duo duo = TestApp.duo(activity);
        if (!text.isEmpty()) {
            if (!share) duo.panels[0].inputField.requestFocus();
            if (!share) duo.panels[0].inputField.setText(text);
            TestApp.waitFor(() -> !duo.panels[1].getInputText().isEmpty());
        }
        for (int i = 0; i < 2; i++) {
            TranslatorWindow w = duo.panels[i];
            System.out.println("panel " + i + " [" + w.langCode + "]: " + w.getInputText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Another app shares the text: acti_receiver takes the SEND intent and starts acti_alpha. */
    static acti_alpha startShared(String text) throws Exception {
        TestApp.useServer();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        acti_receiver receiver = Robolectric.buildActivity(acti_receiver.class, send).setup().get();
        Intent next = org.robolectric.Shadows.shadowOf(receiver).getNextStartedActivity();
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class, next).setup().get();
        TestApp.idle();
        return activity;
    }
}
