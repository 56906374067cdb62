package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.translate2.PrefsUtils;
import app.translate2.ThemeColors;

/** Job 12: the theme editor from the activity menu; an edited colour is saved and applied on return. */
@RunWith(RobolectricTestRunner.class)
public class ThemeEditorTest {

    @Before
    public void freshPrefs() {
        SettingsTest.prefsOfThisTest();
    }

    static void seekBars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seekBars(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens the editor from the main menu, edits, leaves it and returns to the main screen. */
    static acti_alpha edit(ActivityController<?> main, java.util.function.Consumer<acti_thimi_edi.EditPrefsFragment> edit) {
        acti_alpha a = (acti_alpha) main.get();
        SettingsTest.pick(a, R.id.menu_theme_edit);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(acti_thimi_edi.class.getName(), intent.getComponent().getClassName());
        main.pause();
        ActivityController<acti_thimi_edi> editor = Robolectric.buildActivity(acti_thimi_edi.class, intent).setup();
        edit.accept((acti_thimi_edi.EditPrefsFragment) editor.get().getSupportFragmentManager().findFragmentById(R.id.prefs_container));
        editor.pause();
        assertTrue(ThemeColors.recolorPending);
        main.resume();
        TestApp.idle();
        return (acti_alpha) main.get();
    }

    @Test
    public void editedColourIsSavedToTheThemeFileAndAppliedThenResetRestoresTheFile() throws Exception {
        acti_alpha first = TestApp.start();
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(first), "controller");

        acti_alpha a = edit(main, f -> {
            SettingsTest.row(f, "theme_second_color").performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            List<SeekBar> bars = new ArrayList<>();
            seekBars(d.getWindow().getDecorView(), bars);
            int[] argb = {0xFF, 0x12, 0x34, 0x56};
            for (int i = 0; i < 4; i++) bars.get(i).setProgress(argb[i]);
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            assertEquals(0xFF123456, PrefsUtils.getInt("theme_second_color", 0));
        });
        File file = new File(a.getCacheDir(), "theme_files/file_" + ThemeColors.themeId + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("second_color|Int|#FF123456\n"));
        assertTrue(text, text.contains("bg_grad|Grd|0,0,0,#00000000,#FFF5F7FA,#FFE3ECF5,"));
        // the main screen was made again with the edited theme
        assertNotSame(first, a);
        assertEquals(0xFF123456, ThemeColors.secondColor);

        a = edit(main, f -> SettingsTest.row(f, "reset_theme_do").performClick());
        assertEquals("Reset theme", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF1E88E5, ThemeColors.secondColor);
        assertEquals(0xFF1E88E5, PrefsUtils.getInt("theme_second_color", 0));
    }
}
