/*
 * Reads the promo CSV for the current language code from assets and falls back to the English
 * file. It parses the text with ";" as the separator and returns the rows sorted by their "sort"
 * column using the default locale.
 */
package app.promo;

import app.translate2.AssetUtils;
import app.translate2.LocaleFlags;
import app.translate2.TableUtils;

import data.ChatCursor;

import java.util.Locale;

public abstract class PromoLoader
{

	public static ChatCursor loadPromoList()
	{
		String fn_lang = "promo/promo_" + LocaleFlags.getLanguageCode() + ".csv";
		String fn_fallback = "promo/promo_en.csv";

		String text = AssetUtils.readAssetTextOrFallback(fn_lang, fn_fallback);

		ChatCursor cursor = TableUtils.parseTable(text, ";");

		return TableUtils.sortRows(cursor, "sort", Locale.getDefault());
	}




}
