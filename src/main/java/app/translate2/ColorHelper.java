package app.translate2;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic for the theme: readable text colours, alpha and dark-mode shades.
 */
public abstract class ColorHelper {

    /**
     * Black or white, whichever contrasts more with the colour (taken as opaque).
     */
    public static int contrastingColor(int color) {
        int opaque = color | 0xFF000000;
        return ColorUtils.calculateContrast(Color.WHITE, opaque) >= ColorUtils.calculateContrast(Color.BLACK, opaque)
                ? Color.WHITE : Color.BLACK;
    }

    /**
     * The colour with its alpha replaced by alpha (0..255).
     */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * In dark mode the colour is mixed 30% towards black, so it does not glare on dark backgrounds.
     */
    public static int adjustForDarkMode(int color, boolean dark) {
        return dark ? ColorUtils.blendARGB(color, Color.BLACK, 0.3f) : color;
    }
}
