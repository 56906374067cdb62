/*
 * Routes translation and speech requests to OnlineEngine, OfflineEngine and BackupEngine according
 * to AppConfig.TranslationFlags, and keeps a small in-memory translation cache. translate tries
 * the enabled engines in that order and returns the first result whose success flag is set, or a
 * fresh empty result. preloadEngines walks the same order and stops after the first enabled
 * engine. The cache keys rows by engine, languages and source text and drops the oldest row once
 * it holds more than 200. The remaining helpers map part-of-speech keys to labels, check language
 * codes against fixed lists and turn HTML into text.
 */
package app.translate2;

import android.text.Html;
import android.text.Spanned;

import res.StringIds;
import config.AppConfig;
import config.RequestKey;
import data.ChatCursor;
import data.ParamMap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public abstract class TransUtil {

    public static ParamMap resultCache = new ParamMap();
    public static boolean busy = false;
    /**
     * Built once at class load; keys are the part-of-speech names an engine reports, values are
     * string resource ids.
     */
    private static final ParamMap posNames = buildPosNames();
    /**
     * Each row holds "time" (from TimeUtils.now) and "trans", the translated text.
     */
    private static final ParamMap transCache = new ParamMap();
    public static final WeakReference nullRef = new WeakReference(null);
    public static final WeakReference nullRefB = new WeakReference(null);
	

    public static ParamMap translate(String src, String fromLang, String toLang) {
		// prevent translation when app is not in default mode
		if (AppConfig.MiscConfig.activeMode != AppConfig.MiscConfig.defaultMode) {
			// Outside the default mode the untruncated src is echoed back in the empty result.
			return emptyResult(src, fromLang, toLang);
		}
        
        // Input is cut to its first 4500 characters; the final empty result carries this cut text,
        // not src.
        String text = StringUtils.truncate(src, 4500);
        
        if (AppConfig.TranslationFlags.onlineEnabled) {
        	// A failed result from an engine is discarded, so only the final empty result reaches
        	// the caller when every engine fails.
        	ParamMap onlineResult = OnlineEngine.translate(text, fromLang, toLang);
            if (onlineResult.getBoolean(RequestKey.success)) {
                return onlineResult;
            }
        }
        
        if (AppConfig.TranslationFlags.offlineEnabled) {
        	ParamMap localResult = OfflineEngine.translateCached(text, fromLang, toLang);
            if (localResult.getBoolean(RequestKey.success)) {
                return localResult;
            }
        }

        if (AppConfig.TranslationFlags.backupEnabled) {
        	ParamMap backupResult = BackupEngine.translateGlow(text, fromLang, toLang);
            if (backupResult.getBoolean(RequestKey.success)) {
                return backupResult;
            }
        }

        return emptyResult(text, fromLang, toLang);
    }

    /**
     * Online takes precedence over offline; with both flags off the URL is "".
     */
    public static String getSpeechUrl(String text, String lang) {
        String result = "";
        if (AppConfig.TranslationFlags.onlineEnabled) {
            result = OnlineEngine.buildSpeechUrl(text, lang);
        }
        else if (AppConfig.TranslationFlags.offlineEnabled) {
            result = OfflineEngine.buildInitRequest(text, lang);
        }
        return result;
    }

    /**
     * Online wins when both flags are on; with neither on the result is new File(""), a file with
     * an empty path.
     */
    public static File resolveFile(String text, String lang) {
    	File result = new File("");
        if (AppConfig.TranslationFlags.onlineEnabled) {
            result = OnlineEngine.downloadSpeech(text, lang);
        }
        if (AppConfig.TranslationFlags.offlineEnabled && !AppConfig.TranslationFlags.onlineEnabled) {
        	result = OfflineEngine.translateToFile(text, lang);
        }
        return result;
    }

	/**
	 * Returns early when offline or outside the default mode. Past those checks updateBackoff
	 * always runs, even with online off, and each later engine is prepared only when every engine
	 * before it is disabled, so with all flags off both refreshSession and initGlow run.
	 */
	public static void preloadEngines() {
		if (HttpClient.isOffline()) {
            return;
        }
		// prevent translation when app is not in default mode
		if (AppConfig.MiscConfig.activeMode != AppConfig.MiscConfig.defaultMode) {
			return;
		}
		
		OnlineEngine.updateBackoff();
		
		if (AppConfig.TranslationFlags.onlineEnabled) {
            return;
        }

		OfflineEngine.refreshSession();
		
		
        if (AppConfig.TranslationFlags.offlineEnabled) {
            return;
        }
        
        BackupEngine.initGlow();
    }

    public static void cacheTranslation(String engine, String srcLang, String trgLang, String srcText, String trgText) {
        // Empty text or language codes are not cached at all.
        if (srcText.isEmpty() || srcLang.isEmpty() || trgLang.isEmpty()) {
            return;
        }
        Long now = TimeUtils.now();
        // Example: engine "g", "en", "de", "hi" gives the key "g||en||de||hi"; caching the same
        // key again replaces the row and its time.
        String key = (engine + "||" + srcLang + "||" + trgLang + "||" + srcText);
        
        ParamMap row = new ParamMap();
        row.put("time", now);
        row.put("trans", trgText);
        
        transCache.put(key, row);
        // Removes at most one row per call, so the size is brought back down only one row at a
        // time.
        evictOldest(200);
    }

    public static String getCachedTranslation(String engine, String srcLang, String trgLang, String srcText) {
        if (srcText.isEmpty() || srcLang.isEmpty() || trgLang.isEmpty()) {
            return "";
        }
        String key = (engine + "||" + srcLang + "||" + trgLang + "||" + srcText);
        ParamMap row = transCache.getMap(key);
        if (row == null) {
            return "";
        }
        // A missing key and a cached empty translation both come back as "", so callers cannot
        // tell them apart.
        return row.getString("trans");
    }

    /**
     * Scans every row for the one with the smallest time strictly below the current now() and
     * removes it, logging the removal; with 201 rows and maxEntries 200, one row goes. A row
     * stamped with the same value now() returns is never chosen.
     */
    public static void evictOldest(int maxEntries) {
        AbstractMap cache = transCache;
        if (cache.size() <= maxEntries) {
            return;
        }
        Long oldestTime = TimeUtils.now();
        String oldestKey = "";
        for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
            String key = (String) entry.getKey();
            Long time = ((ParamMap) entry.getValue()).getLong("time");
            if (time < oldestTime) {
                oldestTime = time;
                oldestKey = key;
            }
        }
        if (oldestKey.isEmpty() == false) {
            transCache.remove(oldestKey);
            MessageUtils.appendLog("tra-cache-remove");
        }
    }

    /**
     * The code is matched wrapped in pipes, so "pt" does not match inside "pt-PT"; offline always
     * answers false.
     */
    public static boolean isLangAvailable(String lang) {
        if (HttpClient.isOffline()) {
            return false;
        }
        String langs = "|af|am|ar|bg|bn|bs|ca|cs|cy|da|de|el|en|eo|es|eu|et|fi|fr|gu|gl|ha|he|hi|hr|hu|hy|id|is|it|iw|ja|jw|km|kn|ko|la|lv|lt|mk|ml|mr|ms|my|ne|nl|no|pa|pl|pt|pt-PT|ro|ru|si|sk|sq|sr|su|sv|sw|ta|te|th|tl|tr|uk|ur|vi|yue|zh-CN|zh-TW|";
        return langs.contains("|" + lang + "|");
    }

    public static boolean isLangSupported(String lang) {
        if (HttpClient.isOffline()) {
            return false;
        }
        // Same matching as isLangAvailable; this list lacks eo, hy and mk, which the other has.
        String googleLangs = "|af|am|ar|bg|bn|bs|ca|cs|cy|da|de|el|en|es|eu|et|fi|fr|gu|gl|ha|he|hi|hr|hu|id|is|it|iw|ja|jw|km|kn|ko|la|lv|lt|ml|mr|ms|my|ne|nl|no|pa|pl|pt|pt-PT|ro|ru|si|sk|sq|sr|su|sw|sv|ta|te|th|tl|tr|uk|ur|vi|yue|zh-CN|zh-TW|";
        return googleLangs.contains("|" + lang + "|");
    }

    public static ParamMap buildPosNames() {
    	return new ParamMap(
				"phonet", StringIds.PHONET,
				"adjective", StringIds.ADJECTIVE,
				"trans", StringIds.TRANS,
				"defin", StringIds.DEFIN,
				"synom", StringIds.SYNOM,
				"examp", StringIds.EXAMP,
				"verb", StringIds.VERB,
				"noun", StringIds.NOUN,
				"adverb", StringIds.ADVERB,
				"pronoun", StringIds.PRONOUN,
				"preposition", StringIds.PREPOSITION,
				"conjunction", StringIds.CONJUNCTION,
				"exclamation", StringIds.EXCLAMATION,
				"interjection", StringIds.INTERJECTION,
				"article", StringIds.ARTICLE,
				"particle", StringIds.PARTICLE,
				"abbreviation", StringIds.ABBREVIATION,
				"symbol", StringIds.SYMBOL
			);
    }

    /**
     * An unknown key comes back unchanged, for example "gerund" gives "gerund"; a known one is
     * replaced by its localised string.
     */
    public static String posName(String pos) {
    	int id = posNames.getInt(pos, -1);
    	if (id == -1) return pos;
    	return LocaleFlags.getStringOrEmpty(id);
    }
    
    public static String stripHtml(String src) {
        // Parses the HTML and keeps only its text, so tags go and entities are decoded.
        return Html.fromHtml(src).toString();
    }
    
    public static Spanned formatHtml(String src) {
    	// Italic tags become underline before parsing, so italic passages show underlined.
    	src = src.replace("<i>", "<u>").replace("</i>", "</u>");
        return StringUtils.toSpanned(src);
    }

    /**
     * A failed result: success false, the request text and languages echoed, every text field ""
     * and every list an empty ChatCursor.
     */
    public static ParamMap emptyResult(String req, String fromLang, String toLang) {
        ParamMap result = new ParamMap();
        result.put(RequestKey.success, false);
        result.put(RequestKey.req_text, req);
        result.put(RequestKey.req_lang_from, fromLang);
        result.put(RequestKey.req_lang_to, toLang);
        result.put(RequestKey.transl, "");
        result.put(RequestKey.sugg, "");
        result.put(RequestKey.phonet, "");
        result.put(RequestKey.tran_ex, new ChatCursor());
        result.put(RequestKey.synony, new ChatCursor());
        result.put(RequestKey.defini, new ChatCursor());
        result.put(RequestKey.exampl, new ChatCursor());
        return result;
    }

    public static boolean isRtl(String lang) {
        // Matched the same way as the language lists: the code wrapped in pipes must appear in the
        // list.
        String rtlLangs = "|ar|bal|bm-Nkoo|ckb|dv|fa|fa-AF|he|iw|ms-Arab|pa-Arab|sd|ug|ur|yi|ps|";
        return rtlLangs.contains("|" + lang + "|");
    }

    /**
     * Sets the retry index of the online and backup engines back to 0.
     */
    public static void resetCounters() {

        // reset counters
    	OnlineEngine.retryIndex = 0;
    	BackupEngine.retryIndex = 0;
    	
    	
    }
}
