/*
 * Writes text to and reads text from the system clipboard through the application context in
 * AppConfig; copyText and pasteText are plain aliases.
 */
package app.translate2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import config.AppConfig;

public abstract class Clipboard {

	public static void copy(String text) {
		ClipboardManager cm = (ClipboardManager) AppConfig.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds one primary clip, so this replaces whatever was there; "text" is
		// only the clip's label.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void copyText(String text) {
		copy(text);
	}

	// The clipboard's text, "" when it holds none.
	public static String paste() {
		ClipboardManager cm = (ClipboardManager) AppConfig.context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return "";
		// coerceToText also turns URI or intent items into text, so a non-text clip can still give
		// a string.
		CharSequence text = clip.getItemAt(0).coerceToText(AppConfig.context);
		return text == null ? "" : text.toString();
	}

	public static String pasteText() {
		return paste();
	}
}
