/*
 * Opens the theme editor from the main menu and checks both what is stored and what the main
 * screen shows. edit() builds acti_thimi_edi from the intent the menu started and runs a callback
 * on its preference fragment. It then pauses the editor and resumes the main activity. pickColour
 * sets one colour with the four sliders of its dialog, and barColours reads the action bar
 * gradient. The test edits two colours and one number, then checks the theme file in the cache
 * directory, the bar colours and ThemeColors. Finally it resets the theme and checks that the
 * default colour returns.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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

/** The theme editor from the activity menu; an edited colour is saved and applied on return. */
@RunWith(RobolectricTestRunner.class)
public class ThemeEditorTest {

    @Before
    public void freshPrefs() {
        SettingsTest.prefsOfThisTest();
    }

    /**
     * Depth-first walk that adds every SeekBar under v in layout order; pickColour relies on that
     * order to map the list index to alpha, red, green and blue.
     */
    static void seekBars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seekBars(((ViewGroup) v).getChildAt(i), out);
    }

    /** Sets a colour preference with the four sliders of its dialog, all of them on screen, and confirms. */
    static void pickColour(acti_thimi_edi.EditPrefsFragment f, String key, int... argb) {
        // Clicking the row opens its colour dialog; idle lets the dialog show before
        // ShadowDialog.getLatestDialog fetches it.
        SettingsTest.row(f, key).performClick();
        TestApp.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        seekBars(d.getWindow().getDecorView(), bars);
        int[] at = new int[2];
        // The fourth slider must have a height and must end inside the dialog's window, so all
        // four sliders are on screen.
        bars.get(3).getLocationOnScreen(at);
        int height = bars.get(3).getHeight();
        assertTrue(height > 0 && at[1] + height <= d.getWindow().getDecorView().getHeight());
        // Each value from 0 to 255 goes to its own slider, for example {0xFF, 0x12, 0x34, 0x56}
        // gives 0xFF123456, as the stored preference is then checked to be.
        for (int i = 0; i < 4; i++) bars.get(i).setProgress(argb[i]);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The colours of the main screen's action bar. */
    static int[] barColours(acti_alpha a) {
        // The bar's background is read from the container's mBackground field through reflection;
        // getColors gives the gradient's start and end colours.
        View container = a.findViewById(androidx.appcompat.R.id.action_bar_container);
        return ((GradientDrawable) ReflectionHelpers.getField(container, "mBackground")).getColors();
    }

    /** Opens the editor from the main menu, edits, leaves it and returns to the main screen. */
    static acti_alpha edit(ActivityController<?> main, java.util.function.Consumer<acti_thimi_edi.EditPrefsFragment> edit) {
        acti_alpha a = (acti_alpha) main.get();
        SettingsTest.pick(a, R.id.menu_theme_edit);
        // The menu only sends the intent and Robolectric does not launch it, so the editor is
        // built from this intent by hand.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(acti_thimi_edi.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused before the editor is built, in the order the editor would
        // cover it.
        main.pause();
        ActivityController<acti_thimi_edi> editor = Robolectric.buildActivity(acti_thimi_edi.class, intent).setup();
        edit.accept((acti_thimi_edi.EditPrefsFragment) editor.get().getSupportFragmentManager().findFragmentById(R.id.prefs_container));
        // Pausing the editor is the point where the recolour flag must already be set; the main
        // activity acts on the flag when it resumes.
        editor.pause();
        assertTrue(ThemeColors.recolorPending);
        main.resume();
        TestApp.idle();
        // Fetched again from the controller because the main screen is recreated with the new
        // theme, so the instance can differ from the one passed in.
        return (acti_alpha) main.get();
    }

    @Test
    public void editedColourIsSavedToTheThemeFileAndAppliedThenResetRestoresTheFile() throws Exception {
        acti_alpha first = TestApp.start();
        // The shadow's controller field gives the ActivityController that TestApp.start built, so
        // edit() can pause and resume that same activity.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(first), "controller");

        // These are the theme file's colours before any edit; later assertions compare against
        // them.
        assertArrayEquals(new int[] {0xFF1565C0, 0xFF1E88E5}, barColours(first));   // the theme file's action bar

        acti_alpha a = edit(main, f -> {
            pickColour(f, "theme_second_color", 0xFF, 0x12, 0x34, 0x56);
            // Confirming the dialog stores the colour at once as an int preference.
            assertEquals(0xFF123456, PrefsUtils.getInt("theme_second_color", 0));
            pickColour(f, "theme_actionbar_grad_co1", 0xFF, 0x65, 0x43, 0x21);
            // opening the editor changed no number; a typed one is stored
            assertEquals(-1, PrefsUtils.getInt("theme_bubble1_grad_cr", 0));
            SettingsTest.typeNumber(f, "theme_bubble1_grad_ss", "4");
        });
        // The theme is written to theme_files/file_<themeId>.txt in the cache directory, one
        // name|type|value line per entry.
        File file = new File(a.getCacheDir(), "theme_files/file_" + ThemeColors.themeId + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("second_color|Int|#FF123456\n"));
        assertTrue(text, text.contains("bg_grad|Grd|0,0,0,#00000000,#FFF5F7FA,#FFE3ECF5,"));
        // The typed 4 appears as the third field of the bubble1_grad line, after the unchanged -1.
        assertTrue(text, text.contains("bubble1_grad|Grd|0,-1,4,#FFB0BEC5,"));
        // Only the first action bar colour was edited; the second one keeps the file's 0xFF1E88E5.
        assertArrayEquals(new int[] {0xFF654321, 0xFF1E88E5}, barColours(a));
        // the main screen was made again with the edited theme
        assertNotSame(first, a);
        assertEquals(0xFF123456, ThemeColors.secondColor);

        // The reset row acts on click, with no dialog; the toast checked next confirms it ran.
        a = edit(main, f -> SettingsTest.row(f, "reset_theme_do").performClick());
        assertEquals("Reset theme", ShadowToast.getTextOfLatestToast());
        // After the reset, the default 0xFF1E88E5 is back in both ThemeColors and the stored
        // preference.
        assertEquals(0xFF1E88E5, ThemeColors.secondColor);
        assertEquals(0xFF1E88E5, PrefsUtils.getInt("theme_second_color", 0));
    }
}
