/*
 * Keeps the app's active theme as static state and applies it to Android views. Theme settings
 * live in three places: asset text files of "key|Type|value" lines, default shared preferences
 * under a "theme_" prefix (saved copies use "themex_<id>__"), and the in-memory themeStore map,
 * whose keys have no prefix. The importers, exporter and prefix-copy methods move settings between
 * these places. reloadColors then turns themeStore into the derived colour fields. The view
 * walkers read those fields and the gradient arrays to build drawables and set tints, so
 * themeStore must be loaded before any view is themed.
 */
package app.translate2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import config.AppConfig;
import data.ParamMap;
import app.res.ThemeRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// ============================================================
// Theme system - colors, colorfilters, gradients, etc.
// ============================================================

public abstract class ThemeColors {
    /**
     * Cached platform level; each API-gated branch below compares against it.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    /**
     * Display scale factor read once when the class loads; every dp-to-pixel conversion below
     * multiplies by it.
     */
    public static float density = AppConfig.context.getResources().getDisplayMetrics().density;
    public static float inverseDensity = 1f / density;

    /**
     * Selects which asset file "themes/file_<id>.txt" and which saved-prefs prefix are used;
     * applyTheme overwrites it from the "pref__theme" preference.
     */
    public static String themeId = "1";

    public static boolean darkMode = false;
    public static int textColor;
    public static int iconColor;
    /**
     * Set by reloadColors to ColorHelper.contrastingColor(secondColor).
     */
    public static int accentTextColor;  // contrast to secondColor, for text on buttons with accent background
    public static int secondColor;
    public static int secondTextColor;
    public static int backgroundColor;
    public static int surfaceColor;

    /**
     * Built by reloadColors as single-colour state lists wrapping secondColor and accentTextColor,
     * for the tint-list setters used on switches, buttons and seek bars.
     */
    public static ColorStateList secondTint;
    public static ColorStateList secondTextTint;
    /**
     * Radius in dp that buildGradient uses when a gradient's corner-radius entry is -1.
     */
    public static int cornerRadiusDp = 10;
    /**
     * Both flags are consumed by applyPendingRecreate. recolorPending is checked first, so when
     * both are set, recreatePending survives until the following call.
     */
    public static boolean recolorPending = false;
    public static boolean recreatePending = false;

    /**
     * When false, applyPendingRecreate does nothing.
     */
    public static boolean themeEnabled = true;
    public static int defaultRadius = 10;
    /**
     * Keys have the "theme_" prefix stripped. Plain settings hold String, Integer or Boolean
     * values, and each gradient holds an int[10] under its "<name>_grad" key.
     */
    public static ParamMap themeStore = new ParamMap(); // currently active theme's settings

    /**
     * Changing the id alone leaves colours stale; reloading here merges the new theme's asset file
     * into themeStore and recomputes the colour fields.
     */
    public static void setThemeId(String id) {
        themeId = id;
        reloadThemeFromFile();
    }

    public static void loadThemeFromPrefs() { // load active settings from app prefs to memory
        // With no stored preferences the method returns early, which keeps the previous themeStore
        // and skips reloadColors.
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getAll();

        if (prefs.size() == 0) {
            return;
        }

        // A fresh map, so keys from an earlier load do not survive a reload from prefs.
        themeStore = new ParamMap();

        for (Map.Entry<String, ?> prefEntry : prefs.entrySet()) {
            String key = prefEntry.getKey();
            Object value = prefEntry.getValue();

            // Only "theme_" keys are copied; replace() strips every occurrence of the prefix, not
            // just the leading one.
            if (key.startsWith("theme_")) {
                key = key.replace("theme_", "");

            // Each gradient is stored in prefs as ten separate keys. Its "_co1" key acts as the
            // trigger that gathers all ten into one array, e.g. "theme_bg_grad_co1" becomes
            // "bg_grad" and reads "theme_bg_grad_or" through "theme_bg_grad_co6". The other
            // sub-keys fall to the else branch and are also stored individually.
            if (key.contains("_grad_co1")) {
                int gradientParams[] = new int[10];
                key = key.replace("_co1", "");

                // Orientation is kept in prefs as a string (importThemeText writes it with
                // putString), so it is read back through getIntAsString.
                gradientParams[0] = app.translate2.PrefsUtils.getIntAsString("theme_" + key + "_or", 0); // orientation
                gradientParams[1] = app.translate2.PrefsUtils.getInt("theme_" + key + "_cr", 0); // corner radius
                gradientParams[2] = app.translate2.PrefsUtils.getInt("theme_" + key + "_ss", 0); // stroke width
                gradientParams[3] = app.translate2.PrefsUtils.getInt("theme_" + key + "_sc", 0); // stroke color
                gradientParams[4] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co1", 0); // color1
                gradientParams[5] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co2", 0); // color2
                gradientParams[6] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co3", 0); // color3
                gradientParams[7] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co4", 0); // color4
                gradientParams[8] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co5", 0); // color5
                gradientParams[9] = app.translate2.PrefsUtils.getInt("theme_" + key + "_co6", 0); // color6

                themeStore.put(key, gradientParams); // store these 10 settings as "bg_grad" list
            }
            else {
                themeStore.put(key, value);
            }
            }
        }

        // Derived colour fields depend on themeStore, so they are recomputed after every rebuild.
        reloadColors();
    }

    /**
     * Writes each parsed line into preferences under "theme_<key>" and does not touch themeStore;
     * loadThemeFromPrefs is needed afterwards to bring the values into memory.
     */
    public static void importThemeText(String fileText) {
        if (fileText.isEmpty())
            return;

        String[] linesArray = fileText.split("\n");
        int linesCount = linesArray.length;

        // Text with no newline, i.e. a single line, is ignored entirely.
        if (linesCount <= 1)
            return;

        String param_key;
        String param_type;
        String param_value;

        for (int i = 0; i <= (linesCount - 1); i++) {
            String content[] = linesArray[i].split("\\|");
            // Lines that do not split into exactly three '|' parts, such as blank lines, are
            // skipped silently. Unknown type names are also skipped because no branch matches.
            if (content.length == 3) { // check correct number of items

                param_key = content[0];
                param_type = content[1];
                param_value = content[2]; // all values are string, correct type for each as needed below

                // string
                if (param_type.equals("String")) {
                    app.translate2.PrefsUtils.putString("theme_" + param_key, param_value);
                }

                // integer
                if (param_type.equals("Int")) {
                    // parseColorOrInt accepts both plain integers and colour codes, so a value
                    // written as a hex colour by exportThemeText round-trips to the same int.
                    app.translate2.PrefsUtils.putInt("theme_" + param_key, app.translate2.ValueUtils.parseColorOrInt(param_value));
                }

                // Boolean
                if (param_type.equals("Boolean")) {
                    app.translate2.PrefsUtils.putBoolean("theme_" + param_key, app.translate2.ValueUtils.parseBoolean(param_value));
                }

                // gradient
                if (param_type.equals("Grd")) {
                    // A "Grd" value must hold at least ten comma-separated codes (orientation,
                    // radius, stroke width, stroke colour, six colours); fewer make the codes[]
                    // lookups throw.
                    param_key += "_";
                    String[] codes = param_value.split(",");

                    // The orientation is saved as a string, matching the getIntAsString reads in
                    // loadThemeFromPrefs and exportThemeText.
                    app.translate2.PrefsUtils.putString("theme_" + param_key + "or", app.translate2.ValueUtils.parseColorOrInt(codes[0]).toString());
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "cr", app.translate2.ValueUtils.parseColorOrInt(codes[1]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "ss", app.translate2.ValueUtils.parseColorOrInt(codes[2]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "sc", app.translate2.ValueUtils.parseColorOrInt(codes[3]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co1", app.translate2.ValueUtils.parseColorOrInt(codes[4]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co2", app.translate2.ValueUtils.parseColorOrInt(codes[5]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co3", app.translate2.ValueUtils.parseColorOrInt(codes[6]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co4", app.translate2.ValueUtils.parseColorOrInt(codes[7]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co5", app.translate2.ValueUtils.parseColorOrInt(codes[8]));
                    app.translate2.PrefsUtils.putInt("theme_" + param_key + "co6", app.translate2.ValueUtils.parseColorOrInt(codes[9]));
                }
            }
        }

        // All puts above are only queued until this call.
        app.translate2.PrefsUtils.applyEdits();
    }

    /**
     * Produces the same "key|Type|value" format that importThemeText and reloadThemeFromFile read,
     * with the "theme_" prefix removed from each key.
     */
    public static String exportThemeText() {
        String fileText = "", param_key = "", param_value = "", param_type = "";

        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getAll();

        if (prefs.size() == 0)
            return "";

        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, ?> prefEntry : prefs.entrySet()) {
            param_key = prefEntry.getKey();
            Object value = prefEntry.getValue();

            // Types other than String, Integer and Boolean end with an empty type name. Their
            // lines are still written, but both importers ignore them.
            if (value instanceof String) {
                param_type = "String";} else {param_type = "";}

            if (value instanceof Integer) {
                param_type = "Int";}

            if (value instanceof Boolean) {
                param_type = "Boolean";}

            param_value = value.toString();

            // Integer values whose key contains "color" are written as hex colours instead of raw
            // signed ints.
            if (param_key.contains("color")) {
                if (value instanceof Integer) {
                    param_value = app.translate2.ValueUtils.toHexColor((int) value);
                }
            }

            // Collapses each gradient's ten sub-keys into a single "Grd" line emitted for its
            // "_co1" key. The other sub-keys are skipped, so each gradient appears once, e.g.
            // "theme_bg_grad_co1" yields "bg_grad|Grd|or,cr,ss,sc,co1,...,co6".
            if (param_key.contains("_grad_")) {
                if (!param_key.contains("_grad_co1")) {
                continue;
                }

                if (param_key.contains("_grad_co1")) {
                    if (!(value instanceof Integer)) {
                        continue;
                    }
                }

                param_key = param_key.replace("_co1", "");

                // The first three fields stay decimal while the stroke colour and six colours are
                // converted to hex, matching how parseGradientString parses each position.
                param_value = app.translate2.PrefsUtils.getIntAsString(param_key + "_or", 0) + "," + app.translate2.PrefsUtils.getInt(param_key + "_cr", 0) +
                "," + app.translate2.PrefsUtils.getInt(param_key + "_ss", 0) + "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_sc", 0)) +
                "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co1", 0)) + "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co2", 0)) +
                "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co3", 0)) + "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co4", 0)) +
                "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co5", 0)) + "," + app.translate2.ValueUtils.toHexColor(app.translate2.PrefsUtils.getInt(param_key + "_co6", 0));

                param_type = "Grd";
            }

            // export only keys that are in this app's theme so the app is not exporting all other stored theme data
            if (param_key.startsWith("theme_")) {
                // Keys outside the "theme_" namespace, including the "themex_" saved copies, are
                // left out.
                stringBuilder.append(param_key.replace("theme_", "")).append("|").
                        append(param_type).append("|").append(param_value).append("\n");
            }
        }

        // Lines are sorted so the output order does not depend on the map's iteration order, and a
        // trailing newline is added.
        fileText = ArrayUtils.sortSplitJoin(stringBuilder.toString(), "\n") + "\n";

        return fileText;
    }

    /**
     * Missing keys fall back to ParamMap's own defaults. dark_is is read with an explicit false
     * default.
     */
    public static void reloadColors() {
        boolean dark_mode = themeStore.getBoolean("dark_is", false);
        int second_color = themeStore.getInt("second_color");
        int second_text_color = themeStore.getInt("second_text_color");
        int icon_color = themeStore.getInt("icon_color");

        darkMode = dark_mode;
        secondColor = second_color;
        secondTextColor = second_text_color;
        iconColor = icon_color;
        // Text on accent-coloured buttons uses a colour chosen by ColorHelper to contrast with the
        // accent.
        accentTextColor = ColorHelper.contrastingColor(second_color);
        secondTint = ColorStateList.valueOf(second_color);
        secondTextTint = ColorStateList.valueOf(accentTextColor);

        // Text, surface and background colours come from fixed constants per mode and are not
        // taken from the theme file.
        if (dark_mode) {
            textColor = android.graphics.Color.WHITE;
            surfaceColor = -1358002;
            backgroundColor = -15077810;
        } else {
            textColor = android.graphics.Color.BLACK;
            surfaceColor = -6016768;
            backgroundColor = -16357858;
        }
    }

    /**
     * DrawableCompat.wrap may return a different object than it was given, so callers must use the
     * returned drawable for the tint to show.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);

        return drawable;
    }

    /**
     * Removes the view's own background, so it shows the themed surface behind it.
     */
    public static void clearBackground(View view) {
        view.setBackground(null);
    }

    public static void openThemeActivity(Activity activity) {
        // Opens the acti_thimi_edi activity from the given activity.
        Intent intent = new Intent(activity, acti_thimi_edi.class);
        activity.startActivity(intent);
    }

    /**
     * Removes every preference key starting with the prefix, then commits at once so later reads
     * in the same flow already see the removals.
     */
    public static void clearPrefsWithPrefix(String prefix) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getAll();
        if (prefs.size() == 0)
            return;

        for (Map.Entry<String, ?> prefEntry : prefs.entrySet()) {
            String key = prefEntry.getKey();

            if (key.startsWith(prefix)) {
                app.translate2.PrefsUtils.removeKey(key);
            }
        }

        app.translate2.PrefsUtils.commitNow();
    }

    /**
     * Expects at least four entries: [0] orientation index, [1] corner radius in dp, [2] stroke
     * width in dp, [3] stroke colour, and [4..9] gradient colours.
     */
    public static GradientDrawable buildGradient(int[] params) {
        int orientationIndex = params[0];
        int cornerRadius = params[1];
        int strokeWidth = params[2];
        int strokeColour = params[3];

        // Index 0, 3 and any unlisted value give TOP_BOTTOM. Index 10 also keeps TOP_BOTTOM but is
        // switched to a radial gradient further down.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if (orientationIndex == 1) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        if (orientationIndex == 2) orientation = GradientDrawable.Orientation.TL_BR;
        if (orientationIndex == 3) orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if (orientationIndex == 4) orientation = GradientDrawable.Orientation.TR_BL;

        int startIndex = 4;
        ArrayList<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            if (i >= startIndex) {
                int color = params[i];
                // A colour with all RGB bits zero is treated as an empty slot and dropped,
                // whatever its alpha.
                if ((0x00FFFFFF & color) > 0) {
                    int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = (color >> 0) & 0xFF;
                    // Near-black colours keep only their alpha. For example, 0xFF0A0A0A has every
                    // channel below 16 and becomes 0xFF000000, while 0xFF101010 is kept as is.
                    if (r < 16 && g < 16 && b < 16)
                        colorList.add(0xFF000000 & color);
                    else
                        colorList.add(color);
                }
            }
        }

        int validColors[] = ArrayUtils.toIntArray(colorList);

        // GradientDrawable needs at least two colours. With zero or one usable colour the drawable
        // falls back to two identical fixed colours, so a single configured colour is not shown.
        if ((validColors.length) < 2) {
            validColors = new int[2];
            validColors[0] = 0xFF555555;
            validColors[1] = 0xFF555555;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(orientation, validColors);
        // Radius -1 means "use the theme default". For example, with cornerRadiusDp 10 and density
        // 2 this gives 20.5 px, and the +0.5 rounds to the nearest pixel once truncated. A radius
        // of 0 or below -1 leaves the corners square.
        if (cornerRadius == -1) gradientDrawable.setCornerRadius((cornerRadiusDp * density) + 0.5f);
        if (cornerRadius > 0) gradientDrawable.setCornerRadius((cornerRadius * density) + 0.5f);
        // Stroke width is in dp and truncated to whole pixels, e.g. 3 dp at density 1.5 gives 4
        // px.
        if (strokeWidth != 0) gradientDrawable.setStroke((int) (strokeWidth * density), strokeColour);
        // The radial radius is a fixed 200 dp regardless of view size.
        if (orientationIndex == 10) {gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT); gradientDrawable.setGradientRadius(200 * density);}

        return gradientDrawable;
    }

    public static void applyDefaultIconTint(ImageView iconView) {
        // SRC_IN keeps the icon's shape and alpha and replaces its colours with iconColor.
        iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    public static void applyIconTintColor(ImageView iconView, int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Prefix for a theme's saved copy of its settings, e.g. themeId "3" gives "themex_3__".
     */
    public static String themeKeyPrefix() {
        return "themex_" + themeId + "__";
    }

    /**
     * The export is written to the app cache under "theme_files", not to the "themes/" asset path
     * that the loaders read.
     */
    public static void saveThemeToFile() { // save active prefs to the theme file and to this theme's stored prefs
        String fileText = exportThemeText();
        File targetFilePath = FileCopier.resolveLocation("app_cache:", "theme_files", "file_" + themeId + ".txt");

        FileCopier.writeTextFileLogged(targetFilePath, fileText);

        // copy active prefs to this theme's prefix
        renamePrefs("theme_", themeKeyPrefix());
    }

    /**
     * Sets every Integer "theme_" preference whose key contains "color" or "grad_co" to the single
     * given colour. Gradient stroke colours ("_sc") and non-integer values are left unchanged.
     */
    public static void recolorAll(int color) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getAll();
        if (prefs.size() == 0)
            return;

        for (Map.Entry<String, ?> prefEntry : prefs.entrySet()) {
            String key = prefEntry.getKey();
            Object value = prefEntry.getValue();

            // go over all colors
            if (key.startsWith("theme_")) {
            // Keys can match both tests, e.g. one containing "color" and "grad_co"; writing the
            // same colour twice is harmless.
            if (key.contains("color")) {
                if (value instanceof Integer) {
                    app.translate2.PrefsUtils.putInt(key, color);}
            }}

            // go over all gradient colors
            if (key.startsWith("theme_")) {
            if (key.contains("grad_co")) {
                if (value instanceof Integer) {
                    app.translate2.PrefsUtils.putInt(key, color);}
            }}
        }

        // Synchronous commit, so the renamePrefs call that follows in applyPendingRecreate reads
        // the recoloured values.
        app.translate2.PrefsUtils.commitNow();
    }

    // ============================================================
    // APPLY DRAWABLE TO COMPONENTS
    // ============================================================

    public static void setCardElevation(ViewGroup layout) {
        // Elevation in pixels is five times ViewUtils.density.
        layout.setElevation((ViewUtils.density * 5));
    }

    /**
     * Must run before the activity inflates its views, since setTheme at the end only affects
     * views created afterwards.
     */
    public static void applyTheme(Activity activity, String defaultThemeId, boolean unused) {
        // choose theme
        int storedThemeId = app.translate2.PrefsUtils.getInt("pref__theme", -1);
        // -1 means the theme choice was never stored. The default id is parsed (falling back to
        // 1), saved, and committed at once.
        if (storedThemeId == -1) {
            storedThemeId = app.translate2.ValueUtils.parseIntWithDefault(defaultThemeId, 1);
            app.translate2.PrefsUtils.putInt("pref__theme", storedThemeId);
            app.translate2.PrefsUtils.commitNow();
        }

        themeId = String.valueOf(storedThemeId);
        // Loads the chosen theme's asset file into themeStore so colours are valid even when
        // custom themes are off.
        reloadThemeFromFile();

        if (AppConfig.AppFlags.customThemes) {
            // init theme
            if (!app.translate2.PrefsUtils.hasKey("theme_dark_is")) {
                loadCurrentThemeFile();}

            // Copies this theme's saved "themex_<id>__" edits over the seeded values, then loads
            // the combined "theme_" prefs into a fresh themeStore.
            renamePrefs(themeKeyPrefix(), "theme_");
            loadThemeFromPrefs();

            // reset theme
            if (app.translate2.PrefsUtils.getBoolean("reset_theme_do", false)) {
                reloadThemeFromFile();
                loadCurrentThemeFile();
                clearPrefsWithPrefix(themeKeyPrefix());

                app.translate2.PrefsUtils.putBoolean("reset_theme_do", false);
                app.translate2.MessageUtils.showToastText(activity, "Reset theme");
            }

            app.translate2.PrefsUtils.applyEdits();
        }

        // Picks the dark or light app theme from darkMode as set by the loads above.
        activity.setTheme(darkMode ? ThemeRes.dark : ThemeRes.light);
    }

    /**
     * Builds a repeating tile of the drawable resource, scaled to a width of size dp, recoloured
     * with color and faded to color's alpha.
     */
    public static Drawable createTiledDrawable(int resourceId, int color, int size) {
        final Drawable drawable = app.translate2.ResourceUtils.getDrawableOrDefault(resourceId);
        Drawable[] layers = new Drawable[1];

        // Wrapper that draws the resource but reports a scaled intrinsic size. For example, a
        // 100x50 image with size 40 at density 2 reports 80x40 px, which sets the tile step for
        // the repeat.
        layers[0] = new ColorDrawable() {

            final Drawable wrapped = drawable;
            final float iwidth = (float) wrapped.getIntrinsicWidth();
            final float iheight = (float) wrapped.getIntrinsicHeight();
            final float ratio = iheight / iwidth;

            @Override
            public void draw(Canvas canvas) {
                wrapped.draw(canvas);
            }

            @Override
            public int getIntrinsicHeight() {
                return (int) (size * ratio * density);
            }

            @Override
            public int getIntrinsicWidth() {
                return (int) (size * density);
            }

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                // The wrapped drawable draws within its own bounds, so it must follow every bounds
                // change or it would draw at its old size.
                super.setBounds(left, top, right, bottom);

                // Make sure to set the bounds of the wrapped drawable.
                wrapped.setBounds(left, top, right, bottom);
            }
        };

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // TileMode.REPEAT repeats the layer over the view's area.
        app.core.TiledDrawable tiledDrawable = new app.core.TiledDrawable(layerDrawable, Shader.TileMode.REPEAT);

        int opacity = android.graphics.Color.alpha(color);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        // A colour whose RGB part is exactly 0x000001 skips the SRC_IN filter, so the tile keeps
        // its own colours. The alpha is applied either way.
        boolean doColorFilter = (!((color & 0x00ffffff) == 1));
        if (doColorFilter) {
            tiledDrawable.setColorFilter(porterDuffColorFilter);
        }

        tiledDrawable.setAlpha(opacity);
        return tiledDrawable;
    }

    public static Drawable createTiledDrawableFromName(String name, int color, int size) {
        int resourceId = app.translate2.ResourceUtils.getDrawableId(name);
        return createTiledDrawable(resourceId, color, size);
    }

    public static boolean applyTextScale(Activity activity) {
        // The stored value is a percentage, e.g. 120 gives a scale of 1.2 and the default 100
        // gives 1.0.
        ViewUtils.setFontScale(activity, ((float) app.translate2.PrefsUtils.getInt("app__text_size", 100)) / 100f);
        return true;
    }

    // ── apply to background ──

    public static GradientDrawable createBg2Drawable() {
        // Each create*Drawable method builds a new drawable from the gradient array in themeStore,
        // so views never share a drawable instance.
        return buildGradient(themeStore.getIntArray("bg2_grad"));
    }

    public static GradientDrawable createActionBarDrawable() {
        return buildGradient(themeStore.getIntArray("actionbar_grad"));
    }

    public static Drawable createTiledBgDrawable() {
        // The tile resource name is "tile_" plus the stored bg_tile_name. The tile is layered
        // above the bg_grad gradient.
        return createTiledGradient(themeStore.getIntArray("bg_grad"), "tile_" + themeStore.getString("bg_tile_name"),
                themeStore.getInt("bg_tile_color"), themeStore.getInt("bg_tile_size"));
    }

    public static void setBg2Background(View bgView) {
        bgView.setBackground(createBg2Drawable());
    }

    public static Drawable createTiledBgOverlay() {
        // Same layers as createTiledBgDrawable, but the gradient gets the fixed stroke from
        // createTiledGradientShade.
        return createTiledGradientShade(themeStore.getIntArray("bg_grad"), "tile_" + themeStore.getString("bg_tile_name"),
                themeStore.getInt("bg_tile_color"), themeStore.getInt("bg_tile_size"));
    }

    // ── apply to bubbles ──

    public static Drawable createBubbleDrawable(int mode) {
        // Only modes 1 and 2 give a drawable; any other value returns null.
        if (mode == 1) {
            return createBubble1Drawable();
        } else {
            if (mode == 2) return createBubble2Drawable();
        }

        return null;
    }

    public static Drawable createBubble1Drawable() {
        return buildGradient(themeStore.getIntArray("bubble1_grad"));
    }

    public static Drawable createBubble2Drawable() {
        return buildGradient(themeStore.getIntArray("bubble2_grad"));
    }

    // ── apply to cards ──

    public static GradientDrawable createCardDrawable() {
        return buildGradient(themeStore.getIntArray("card_grad"));
    }

    public static GradientDrawable createCardPlainDrawable() {
        // Works on a copy so the array held in themeStore stays unchanged. Zeroing radius, stroke
        // width and stroke colour leaves only the fill colours.
        int[] plainParams = ArrayUtils.copyArray(themeStore.getIntArray("card_grad"));
        plainParams[1] = 0;
        plainParams[2] = 0;
        plainParams[3] = 0;
        return buildGradient(plainParams);
    }

    // ── apply to wigets and drawers ──

    public static GradientDrawable createDrawer2Drawable() {
        return buildGradient(themeStore.getIntArray("drawer2_grad"));
    }

    public static GradientDrawable createDrawer1Drawable() {
        return buildGradient(themeStore.getIntArray("drawer1_grad"));
    }

    // ── general helpers ──

    public static Drawable createTiledGradient(int[] params, String tileName, int tileColor, int tileSize) {
        Drawable[] layers = new Drawable[2];
        // Layer order sets drawing order: the gradient is painted first and the tile on top.
        layers[0] = buildGradient(params); // bg gradient (solid colour, gradient)
        layers[1] = createTiledDrawableFromName(tileName, tileColor, tileSize); // tile image

        return new LayerDrawable(layers);
    }

    public static Drawable createTiledGradientShade(int[] params, String tileName, int tileColor, int tileSize) {
        // Copy keeps the stored array intact while a 5 dp stroke with a fixed colour is forced on.
        int[] shadeParams = ArrayUtils.copyArray(params);
        shadeParams[2] = 5; // stroke size
        shadeParams[3] = 0x33444444; // stroke color

        Drawable[] layers = new Drawable[2];
        layers[0] = buildGradient(shadeParams); // bg gradient (solid colour, gradient)
        layers[1] = createTiledDrawableFromName(tileName, tileColor, tileSize); // tile image

        return new LayerDrawable(layers);
    }

    public static void setBgBackground(View bgView) {
        bgView.setBackground(createBgGradient());
    }

    public static GradientDrawable createBgGradient() {
        return buildGradient(themeStore.getIntArray("bg_grad"));
    }

    /**
     * Meant to run from an activity once its view is visible again. Only one pending flag is
     * handled per call, and each handled flag ends in recreate().
     */
    public static void applyPendingRecreate(Activity activity) {
        if (!themeEnabled) {
            return;
        }

        if (recolorPending) {
            recolorPending = false;

            // execute color all and copy active prefs to this theme's prefix
            int colorAll = app.translate2.PrefsUtils.getInt("recolor_all_do", 0);
            if (colorAll != 0) {
                recolorAll(colorAll);
                renamePrefs("theme_", themeKeyPrefix());

                // turn off recolor flag
                app.translate2.PrefsUtils.putInt("recolor_all_do", 0);
            }

            // The activity recreates even when no recolour colour was stored.
            activity.recreate();
        } else if (recreatePending) {
            recreatePending = false;

            // import theme from file to prefs
            if (AppConfig.AppFlags.customThemes) {
                // Re-seeds "theme_" prefs from the asset and then lays this theme's saved edits on
                // top, mirroring applyTheme.
                loadCurrentThemeFile();
                renamePrefs(themeKeyPrefix(), "theme_");
            }

            activity.recreate();
        }
    }

    /**
     * Requires at least ten comma-separated codes or the index lookups throw. The first three
     * fields are parsed as plain integers and the rest as colours, matching the layout
     * buildGradient expects.
     */
    public static int[] parseGradientString(String paramsString) {
        int[] params = new int[10];

        String[] codes = paramsString.split(",");
        params[0] = app.translate2.ValueUtils.parseInteger(codes[0]); // orientation
        params[1] = app.translate2.ValueUtils.parseInteger(codes[1]); // corner radius
        params[2] = app.translate2.ValueUtils.parseInteger(codes[2]); // stroke width
        params[3] = app.translate2.ValueUtils.parseColorOrInt(codes[3]); // stroke color
        params[4] = app.translate2.ValueUtils.parseColorOrInt(codes[4]); // color1
        params[5] = app.translate2.ValueUtils.parseColorOrInt(codes[5]); // color2
        params[6] = app.translate2.ValueUtils.parseColorOrInt(codes[6]); // color3
        params[7] = app.translate2.ValueUtils.parseColorOrInt(codes[7]); // color4
        params[8] = app.translate2.ValueUtils.parseColorOrInt(codes[8]); // color5
        params[9] = app.translate2.ValueUtils.parseColorOrInt(codes[9]); // color6

        return params;
    }

    public static void applyThemeToTree(View rootView) {
        // The root must be a ViewGroup or the cast throws. The root's own tag is not examined;
        // only its descendants are themed.
        ViewGroup root = (ViewGroup) rootView;

        applyThemeToChildren(root);
    }

    public static void applyThemeToChildren(ViewGroup parent) {
        View child;
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);

            // Nested groups are recursed into before their own tag is applied. A group tagged
            // "|notheme|" only keeps its own background, and its children are still themed.
            if (child instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) child);
                applyThemeToGroup((ViewGroup) child); // apply to nested groups
            } else {
                if (child != null)
                    applyThemeToView(child);
            }
        }
    }

    public static void applyThemeToView(View target) {
        Object tag = target.getTag();

        // A recognised tag decides the styling on its own and returns, skipping the type-based
        // rules. Tags that cast to ImageView require the view to be one, or the cast throws.
        if (tag instanceof String) { // detect restricted types
            switch ((String) tag) {

                case "|thm_sec_text|":
                    if (target instanceof TextView) {
                        ((TextView) target).setTextColor(secondTextColor);}
                    return;

                case "|thm_sec2_btn|":
                    // The button background is tinted with secondColor passed through
                    // ColorHelper.withAlpha with 10, while its text uses accentTextColor.
                    int faintSecond = ColorHelper.withAlpha(secondColor, 10);
                    ViewCompat.setBackgroundTintList(target, ColorStateList.valueOf(faintSecond));
                    if (target instanceof Button) {
                        ((Button) target).setTextColor(accentTextColor);}
                    return;

                case "|thm_red_btn|":
                    // Fixed red and green base colours go through ColorHelper.adjustForDarkMode,
                    // and text colour is chosen to contrast with the adjusted result.
                    int red = ColorHelper.adjustForDarkMode(0xFFFF0000, darkMode);
                    ViewCompat.setBackgroundTintList(target, ColorStateList.valueOf(red));
                    int contrastRed = ColorHelper.contrastingColor(red);
                    if (target instanceof Button) {
                        ((Button) target).setTextColor(contrastRed);}
                    return;

                case "|thm_green_btn|":
                    int green = ColorHelper.adjustForDarkMode(0xFF27E257, darkMode);
                    ViewCompat.setBackgroundTintList(target, ColorStateList.valueOf(green));
                    int contrastGrn = ColorHelper.contrastingColor(green);
                    if (target instanceof Button) {
                        ((Button) target).setTextColor(contrastGrn);}
                    return;

                case "|thm_black_icon|":
                    applyIconTintColor((ImageView) target, textColor);
                    return;

                case "|thm_green_fab|":
                    int fabGreen = ColorHelper.adjustForDarkMode(0xFF27E257, darkMode);
                    ViewCompat.setBackgroundTintList(target, ColorStateList.valueOf(fabGreen));
                    ((ImageView) target).setColorFilter(accentTextColor, PorterDuff.Mode.SRC_IN);
                    return;

                case "|thm_sec_ico|":
                    ((ImageView) target).setColorFilter(secondTextColor,
                            PorterDuff.Mode.SRC_IN);
                    return;

                case "|thm_green_ico|":
                    int iconGreen = ColorHelper.adjustForDarkMode(0xFF27E257, darkMode);
                    ((ImageView) target).setColorFilter(iconGreen, PorterDuff.Mode.SRC_IN);
                    return;

                case "|thm_ico|":
                    ((ImageView) target).setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;

                // Leaves the view entirely untouched.
                case "|notheme|":
                    return;

                default:
                    break;
            }
        }

        // Check order matters. SwitchCompat, Switch and RadioButton are all Buttons,
        // FloatingActionButton is an ImageButton, and Button is a TextView, so the more specific
        // checks must come first or the general branches would catch these views.
        if (target instanceof SwitchCompat) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                SwitchCompat sw = ((SwitchCompat) target);
                sw.setThumbTintList(secondTint);
                sw.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewUtils.setBackgroundTint(target, secondColor);
            }
            return;
        }

        if (target instanceof Switch) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                Switch sw = ((Switch) target);
                sw.setThumbTintList(secondTint);
                sw.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewUtils.setBackgroundTint(target, secondColor);
            }
            return;
        }

        // Below API 23 radio buttons are left unstyled.
        if (target instanceof RadioButton) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                RadioButton radio_button = (RadioButton) target;
                radio_button.setButtonTintList(secondTint);
                radio_button.setButtonTintMode(PorterDuff.Mode.SRC_IN);
                radio_button.setTextColor(textColor);
            }
            return;
        }

        if (target instanceof FloatingActionButton) {
            // Background takes the icon colour and the glyph uses a contrasting colour, which
            // reverses the plain ImageButton scheme.
            ViewUtils.setBackgroundTint(target, iconColor);
            ((ImageButton) target).setColorFilter(ColorHelper.contrastingColor(iconColor), PorterDuff.Mode.SRC_IN);
            return;
        }

        if (target instanceof ImageButton) {
            ((ImageButton) target).setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            return;
        }

        if (target instanceof Button) {
            Button btn = (Button) target;
            if (sdkInt >= Build.VERSION_CODES.M) {
            // Buttons without a drawn background are treated as text buttons: normal text colour
            // with accent-tinted icons. Filled buttons get an accent fill, contrasting text and
            // contrasting icons.
            if (ViewUtils.isTransparentBackground(target)) {
                btn.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                btn.setCompoundDrawableTintList(secondTint);
                btn.setTextColor(textColor);
            } else {
                ViewUtils.setTextColorWithTint(btn, secondColor);
                btn.setTextColor(accentTextColor);
                btn.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                btn.setCompoundDrawableTintList(secondTextTint);
            }}
            else {
                if (ViewUtils.isTransparentBackground(target)) {
                    btn.setTextColor(textColor);
                } else {
                    ViewUtils.setTextColorWithTint(btn, secondColor);
                    btn.setTextColor(accentTextColor);
                }
            }
            return;
        }

        if (target instanceof TextView) {
            // Below API 23 plain TextViews keep their own colours.
            if (sdkInt >= Build.VERSION_CODES.M) {
            TextView textview = ((TextView) target);
            textview.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textview.setCompoundDrawableTintList(secondTint);
            textview.setTextColor(textColor); }
            return;
        }

        // Both the progress track and the thumb take the accent colour.
        if (target instanceof SeekBar) {
            SeekBar seekBar = ((SeekBar) target);
            seekBar.setProgressTintList(secondTint);
            seekBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            seekBar.setThumbTintList(secondTint);
            seekBar.setThumbTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called for every nested group after its children have been styled. Unknown tags fall through
     * to the TextInputLayout check.
     */
    public static void applyThemeToGroup(ViewGroup container) {
        Object tag = container.getTag();
        if (tag instanceof String) {
            switch ((String) tag) {
                case "|notheme|":
                    return;

                case "|thm_bg|":
                    setBgBackground(container);
                    break;

                case "|thm_bg2|":
                    setBg2Background(container);
                    break;

                case "|thm_bubble1|":
                    container.setBackground(createBubble1Drawable());
                    break;

                case "|thm_bubble2|":
                    container.setBackground(createBubble2Drawable());
                    break;

                case "|thm_card|":
                    // Cards also get a fixed elevation; the plain card variant does not.
                    container.setBackground(createCardDrawable());
                    setCardElevation(container);
                    break;

                case "|thm_card_p|":
                    container.setBackground(createCardPlainDrawable());
                    break;

                default:
                    break;
            }
        }

        // material edit fix
        if (container instanceof TextInputLayout) {
            if (sdkInt >= Build.VERSION_CODES.M) {
            // border
            TextInputLayout inputLayout = (TextInputLayout) container;
            inputLayout.setHintTextColor(secondTint);
            inputLayout.getEditText().setBackgroundTintList(secondTint);
            inputLayout.getEditText().setBackgroundTintMode(PorterDuff.Mode.SRC_IN);}
        }
    }

    /**
     * Reads the current theme's asset file and writes it into "theme_" prefs; themeStore is not
     * changed here.
     */
    public static void loadCurrentThemeFile() { // file > prefs
        String fileText = AssetUtils.readAssetText("themes/file_" + themeId + ".txt");
        importThemeText(fileText);
    }

    /**
     * Entries are merged into the existing themeStore without clearing it, so keys missing from
     * the file keep their earlier values. An empty or single-line file returns before
     * reloadColors.
     */
    public static void reloadThemeFromFile() { // reload values from the asset theme file into memory
        String fileText = AssetUtils.readAssetText("themes/file_" + themeId + ".txt");
        if (fileText.isEmpty())
            return;

        String[] linesArray = fileText.split("\n");
        int linesCount = linesArray.length;

        if (linesCount <= 1)
            return;

        String param_key;
        String param_type;
        String param_value;

        for (int i = 0; i <= (linesCount - 1); i++) {
            String content[] = linesArray[i].split("\\|");
            if (content.length == 3) { // check correct number of items

                param_key = content[0];
                param_type = content[1];
                param_value = content[2]; // all values are string, correct type for each as needed below

                // string
                if (param_type.equals("String")) {
                    themeStore.put(param_key, param_value);
                }

                // integer
                if (param_type.equals("Int")) {
                    themeStore.put(param_key, app.translate2.ValueUtils.parseColorOrInt(param_value));
                }

                // Boolean
                if (param_type.equals("Boolean")) {
                    themeStore.put(param_key, app.translate2.ValueUtils.parseBoolean(param_value));
                }

                // gradient
                if (param_type.equals("Grd")) {
                    // Gradients are parsed straight into int[10] arrays, the same shape
                    // loadThemeFromPrefs builds from prefs.
                    themeStore.put(param_key, parseGradientString(param_value));
                }
            }
        }

        reloadColors();
    }

    /**
     * Copies rather than moves: keys under the old prefix are written again under the new one and
     * the old keys remain. replace() swaps every occurrence of oldPrefix inside the key, and only
     * String, Integer and Boolean values are copied.
     */
    public static void renamePrefs(String oldPrefix, String newPrefix) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getAll();
        if (prefs.size() == 0)
            return;

        String param_key = "", param_type = "";

        for (Map.Entry<String, ?> prefEntry : prefs.entrySet()) {
            param_key = prefEntry.getKey();
            Object value = prefEntry.getValue();

            if (value instanceof String) {
                param_type = "String";} else {param_type = "";}

            if (value instanceof Integer) {
                param_type = "Int";}

            if (value instanceof Boolean) {
                param_type = "Boolean";}

            // go over all
            if (param_key.startsWith(oldPrefix)) {
                String suffix = param_key.replace(oldPrefix, "");

                // string
                if (param_type.equals("String")) {
                    app.translate2.PrefsUtils.putString(newPrefix + suffix, (String) value);
                }

                // integer
                if (param_type.equals("Int")) {
                    app.translate2.PrefsUtils.putInt(newPrefix + suffix, (int) value);
                }

                // Boolean
                if (param_type.equals("Boolean")) {
                    app.translate2.PrefsUtils.putBoolean(newPrefix + suffix, (boolean) value);
                }
            }
        }

        // Committed synchronously so that a loadThemeFromPrefs or restart right after sees the
        // copied keys.
        app.translate2.PrefsUtils.commitNow();
    }
}
