package lang;

import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;

import app.translate2.LocaleFlags;
import config.AppConfig;

/**
 * Languages whose script needs a font of its own: one shipped as assets/fonts/<lang code>.ttf
 * (e.g. fonts/bm-Nkoo.ttf). Any other language uses the system fonts.
 */
public abstract class LangUtil {

	static final HashMap<String, String> fontFiles = new HashMap<>();
	static final HashMap<String, Typeface> typefaces = new HashMap<>();

	/** Finds the shipped fonts. */
	public static void init() {
		fontFiles.clear();
		try {
			String[] files = AppConfig.context.getAssets().list("fonts");
			for (String f : files)
				if (f.endsWith(".ttf"))
					fontFiles.put(f.substring(0, f.length() - 4), "fonts/" + f);
		} catch (IOException e) {
		}
	}

	public static boolean hasCustomFont(String lang) {
		return fontFiles.containsKey(lang);
	}

	/** The language's font, or the default one. */
	public static Typeface getTypeface(String lang) {
		if (!hasCustomFont(lang))
			return Typeface.DEFAULT;
		Typeface tf = typefaces.get(lang);
		if (tf == null) {
			tf = Typeface.createFromAsset(AppConfig.context.getAssets(), fontFiles.get(lang));
			typefaces.put(lang, tf);
		}
		return tf;
	}

	/** The font's path inside assets (what HtmlExporter.buildStyles links), "" when none. */
	public static String getFontBase64(String lang) {
		return hasCustomFont(lang) ? fontFiles.get(lang) : "";
	}

	/** A language of the language list (not "auto"). */
	public static boolean isValid(String lang) {
		return !lang.equals("auto") && LocaleFlags.languageMap != null && LocaleFlags.languageMap.containsKey(lang);
	}
}
