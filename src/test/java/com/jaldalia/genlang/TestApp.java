package com.jaldalia.genlang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.translate2.ApiConfig;
import config.Secrets;
import server.TranslationServer;

/** Test harness: the host's part. Starts the translation stand-in and the app, and lets the main looper run. */
public final class TestApp {

    static TranslationServer server;

    /** Points the app's hidden server URLs at the local stand-in (after globo ran), as plain values. */
    public static void useServer() throws Exception {
        if (server == null) server = new TranslationServer();
        ApiConfig.buildConfig().putPairs(Secrets.UrlTemplates.translate, "*****" + server.translateTemplate(),
                Secrets.UrlTemplates.speech, "*****" + server.speechTemplate());
    }

    public static acti_alpha start() throws Exception {
        useServer();
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's workers are real threads); false after 20 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** The screen the nav host shows now. */
    public static Fragment screen(acti_alpha activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static fg_duo duo(acti_alpha activity) {
        return (fg_duo) screen(activity);
    }
}
