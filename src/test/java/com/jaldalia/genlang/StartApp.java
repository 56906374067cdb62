package com.jaldalia.genlang;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.translate.TranslatorWindow;
import app.translate2.Prefs2;
import config.Secrets;
import server.TranslationServer;

/** The README's start: the host's part only. Starts the app in Robolectric and prints both panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TranslationServer server = new TranslationServer();
        Prefs2.buildConfig().putPairs(Secrets.UrlTemplates.translate, "*****" + server.translateTemplate(),
                Secrets.UrlTemplates.speech, "*****" + server.speechTemplate());
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fg_duo duo = (fg_duo) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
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
        server.stop();
    }
}
