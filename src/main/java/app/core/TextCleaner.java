package app.core;

/**
 * Cleans panel text before it is spoken or saved as a card.
 */
public abstract class TextCleaner {

	/**
	 * Trims the text and collapses runs of spaces and tabs into one space. Null or blank input gives
	 * "", never null, so callers can test the result with isEmpty.
	 */
	public static String clean(String text) {
		if (text == null) return "";
		return text.replaceAll("[ \\t\\u00A0]+", " ").trim();
	}
}
