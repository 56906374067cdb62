package app.core;

import app.translate2.DbUtil;

import data.ParamMap;

/**
 * DB operations for the chat table.
 * Only handles inserting, deleting, and swapping chat entries at the data level.
 */
public abstract class ChatDb {

	// --- Insert / Delete / Swap ---

	public static void insertChat(Long itemId, int entryType, String sourceLang, String targetLang, String sourceText, String translatedText) {
		// Inserts only when no row already has this language pair and both texts, so a repeated
		// identical translation is stored once.
		if (!DbUtil.hasRows("SELECT * FROM chat WHERE from_xx='"+sourceLang+"'  AND from_txt="+DbUtil.escape(sourceText)+"  AND to_xx='"+targetLang+"'  AND to_txt="+DbUtil.escape(translatedText))) {
			// The itemId goes into the time column, which deleteChat and swapChat match on.
			// to_txt2 always starts as an empty string.
			DbUtil.execute("INSERT INTO 'chat' (time, side,  from_xx , to_xx, from_txt, to_txt , to_txt2 ) VALUES ("+DbUtil.escapeAndJoin(itemId, entryType, sourceLang, targetLang, sourceText, translatedText)+",'')");
		}
	}

	public static void deleteChat(Long itemId) {
		DbUtil.execute("DELETE FROM 'chat'  WHERE time='"+itemId.toString()+"'");
	}

	public static void clearChats() {
		DbUtil.execute("DELETE FROM 'chat' ");
	}

	// Swaps the source and target side of one chat entry
	public static void swapChat(Long itemId) {
		// Reads the row first because the update writes each side from the other side's old
		// values.
		ParamMap chat=DbUtil.queryFirst("chat", "time", String.valueOf(itemId));
		String fromText=chat.getString("from_txt");
		String toText=chat.getString("to_txt");
		String fromLang=chat.getString("from_xx");
		String toLang=chat.getString("to_xx");
		DbUtil.execute("UPDATE 'chat' SET from_txt="+DbUtil.escape(toText)+" , from_xx='"+toLang+"', to_txt="+DbUtil.escape(fromText)+", to_xx='"+fromLang+"'   WHERE time='"+itemId+"'");
	}

}
