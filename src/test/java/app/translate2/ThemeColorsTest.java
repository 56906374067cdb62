/*
 * Tests how theme text, one name|type|value entry per line, is imported into preferences under the
 * theme_ prefix, exported back in sorted form, and loaded into the static theme fields. It also
 * covers ten-integer gradient arrays: parsing them from text and turning them into
 * GradientDrawables whose colours, type, orientation and corner radius follow the fields.
 */
package app.translate2;

import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;

import com.jaldalia.genlang.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The theme file rules the theme editor and the start rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @Test
    public void themeTextImportsIntoPrefsAndExportsBack() {
        // Gives the test its own preferences; clearing the theme_ keys then removes anything an
        // earlier import left behind.
        SettingsTest.prefsOfThisTest();
        ThemeColors.clearPrefsWithPrefix("theme_");
        // The key check below therefore shows nothing at all was written.
        ThemeColors.importThemeText("dark_is|Boolean|true"); // a single line is no theme file
        assertFalse(PrefsUtils.hasKey("theme_dark_is"));

        // Malformed lines (no separators, an unknown type, a missing value) are dropped while the
        // valid ones are kept, and a Boolean written as True is accepted.
        ThemeColors.importThemeText("bg_grad|Grd|2,-1,3,#FF112233,#FFAABBCC,#FF0A0B0C,0,0,0,0\n"
                + "dark_is|Boolean|True\nicon_color|Int|#80102030\nbg_tile_name|String|dots\nbg_tile_size|Int|40\n"
                + "no fields\nx|Unknown|1\ny|Int\n");
        // A Grd value is split over several theme_bg_grad_ keys: the first field is stored as text
        // under _or, the second as an int under _cr.
        assertEquals("2", PrefsUtils.getString("theme_bg_grad_or", ""));
        assertEquals(-1, PrefsUtils.getInt("theme_bg_grad_cr", 0));
        assertFalse(PrefsUtils.hasKey("theme_x"));

        // Export lists the keys alphabetically, writes booleans in lower case, turns the
        // gradient's zero colours into #00000000 and ends with an empty line.
        assertEquals("bg_grad|Grd|2,-1,3,#FF112233,#FFAABBCC,#FF0A0B0C,#00000000,#00000000,#00000000,#00000000\n"
                + "bg_tile_name|String|dots\nbg_tile_size|Int|40\ndark_is|Boolean|true\nicon_color|Int|#80102030\n\n",
                ThemeColors.exportThemeText());

        // Copies the stored preferences into the static theme fields the UI reads.
        ThemeColors.loadThemeFromPrefs();
        assertArrayEquals(new int[] {2, -1, 3, 0xFF112233, 0xFFAABBCC, 0xFF0A0B0C, 0, 0, 0, 0},
                ThemeColors.themeStore.getIntArray("bg_grad"));
        assertTrue(ThemeColors.darkMode);
        // The text colour comes out white with dark mode on, though the imported theme set none.
        assertEquals(0xFFFFFFFF, ThemeColors.textColor);
        assertEquals(0x80102030, ThemeColors.iconColor);
    }

    @Test
    public void gradientsAreParsedAndBuilt() {
        // Three integers, then seven colours in #AARRGGBB form.
        int[] p = ThemeColors.parseGradientString("10,0,2,#FF000000,#FFFFFFFF,#FF0A0B0C,#00000000,#FF000000,#FF123456,0");
        assertArrayEquals(new int[] {10, 0, 2, 0xFF000000, 0xFFFFFFFF, 0xFF0A0B0C, 0, 0xFF000000, 0xFF123456, 0}, p);
        // The first field 10 gives a radial gradient, and the corner field 0 gives square corners.
        GradientDrawable g = ThemeColors.buildGradient(p);
        // black and empty slots are skipped, a near-black one becomes black
        assertArrayEquals(new int[] {0xFFFFFFFF, 0xFF000000, 0xFF123456}, g.getColors());
        assertEquals(GradientDrawable.RADIAL_GRADIENT, g.getGradientType());
        assertEquals(0f, g.getCornerRadius(), 0);

        // With only one non-empty colour slot, pure green, the drawable still gets two 0xFF555555
        // stops rather than the green.
        g = ThemeColors.buildGradient(new int[] {1, -1, 0, 0, 0xFF00FF00, 0, 0, 0, 0, 0});
        assertArrayEquals(new int[] {0xFF555555, 0xFF555555}, g.getColors());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, g.getOrientation());
        // A corner field of -1 yields 10 dp: 10 times density plus 0.5; a first field of 1 gave
        // LEFT_RIGHT.
        assertEquals(10 * ThemeColors.density + 0.5f, g.getCornerRadius(), 0.01);
        // A first field of 7 gives TOP_BOTTOM.
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM,
                ThemeColors.buildGradient(new int[] {7, 5, 0, 0, 0xFF00FF00, 0xFF0000FF, 0, 0, 0, 0}).getOrientation());
    }
}
