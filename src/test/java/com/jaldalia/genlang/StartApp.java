package com.jaldalia.genlang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.translate.TranslatorWindow;
import app.translate2.PrefsUtils;

/**
 * The README's start, the host's part only: starts the app in Robolectric with the translation stand-in, optionally
 * types -Dtext=... into panel 0 (languages -Dfrom, -Dto), prints both panels and writes target/start.png.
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
        acti_alpha activity = TestApp.start();
        fg_duo duo = TestApp.duo(activity);
        if (!text.isEmpty()) {
            duo.panels[0].inputField.requestFocus();
            duo.panels[0].inputField.setText(text);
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
}
