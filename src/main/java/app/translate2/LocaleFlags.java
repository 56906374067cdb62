/*
 * Turns locale and language codes into flag drawable names, display names and rows of the language
 * tables read from assets. loadLanguageData fills four shared static fields. flagForLocale,
 * flagForLanguageCode, getLocaleForLanguage and getLanguageForLocale read those fields, so it must
 * run before them. The language table file is chosen by getLanguageCode from the device's default
 * locale, with the English file as fallback. loadLanguageList and loadLanguageMap both patch the
 * English row on US devices and the Taiwan flag for one build flavor.
 */
package app.translate2;

import android.content.res.Resources;

import config.AppConfig;

import data.ChatCursor;
import data.ParamMap;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;

public abstract class LocaleFlags {
	
	private static final Resources resources = AppConfig.context.getResources();
	private static final String packageName  = AppConfig.context.getPackageName();
	
	/**
	 * Set by loadLanguageData. languageMap and countryFlagMap give a row through getMap(key), and
	 * languageTable keeps the language rows in file order. localeCodes holds "language,locale"
	 * pairs such as "id,in_ID".
	 */
	public static ParamMap languageMap = null;
	public static ParamMap countryFlagMap = null;
	public static ChatCursor languageTable = null;
	public static String[] localeCodes = null;
	public static final HashMap stringCache = new HashMap();
	public static final HashMap nameCache = new HashMap();
	
	

	/*-----------------------------*/
	/*  visual flags               */
	/*-----------------------------*/

	public static String flagForLocale(String aLocale) {
		String flagName = "globe";
		
		if (aLocale == null || aLocale.isEmpty()) return "flag_globe";
		
		// The country is the second underscore part, lowercased: "de_AT" looks up "at" and gives
		// "flag_" plus that row's flag, or "flag_globe" when countryFlagMap has no such row.
		String[] lParts = aLocale.split("_");
		
		// A code with no underscore, such as "en", comes back unchanged, without the "flag_"
		// prefix.
		if (lParts.length == 1) return aLocale; /* dummy is fine */
		
		String lCountry = lParts[1].toLowerCase();
		
		if (countryFlagMap.getMap(lCountry) != null) {
			flagName = (String) countryFlagMap.getMap(lCountry).get("flag");
		}
		return "flag_" + flagName;
	}
	

	public static String flagForLanguageCode(String aCode) {
		String flagName = "globe";
		
		// Unlike flagForLocale, a null, empty or single-part code other than "grc" gives "globe"
		// without the "flag_" prefix.
		if (aCode == null || aCode.isEmpty()) return "globe";
		
		String[] lParts = aCode.split("_");
		
		if (lParts.length == 1 && !aCode.equals("grc")) return flagName; /* dummy is ok */

		
		/* map locale codes to the language keys of the flag table */
		
		String lCode = lParts[0];
		// A few codes use other keys in the language table: "zh_HK" and "yue_HK" share the "zh-CN"
		// row, and "in_ID" is looked up as "id". Any other code uses its language part, so "fr_FR"
		// looks up "fr".
		if (aCode.equals("zh_CN")) { lCode = "zh-CN"; }
		if (aCode.equals("zh_HK")) { lCode = "zh-CN"; }
		if (aCode.equals("zh_TW")) { lCode = "zh-TW"; }
		if (aCode.equals("yue_HK")) { lCode = "zh-CN"; }
		if (aCode.equals("in_ID")) { lCode = "id"; }
		if (aCode.equals("grc")) { lCode = "el"; }
		if (aCode.equals("nb_NO")) { lCode = "no"; }
		
		
		// Needs languageMap from loadLanguageData; a key with no row keeps "flag_globe".
		if (languageMap.getMap(lCode) != null) { flagName = (String) languageMap.getMap(lCode).get("flag"); }
		
		return "flag_" + flagName;
	}
	
	
	public static String getStringOrEmpty(int resId) {
		// Resource ID 0 names no resource, so it gives an empty string instead of a lookup.
		if (resId == 0) return "";
		return AppConfig.context.getString(resId);
	}
	
	
	/*-----------------------------*/
	/*  language and locale        */
	/*-----------------------------*/
	
	public static String getLanguageCode() {
		// Builds the suffix of the language asset file. Chinese defaults to "zh_TW" and becomes
		// "zh-rCN" or "zh-rTW" for China or Taiwan. Any other language stays its bare code, so
		// fr_CA gives "fr".
		String aCode = Locale.getDefault().getLanguage();
		String aCountry = Locale.getDefault().getCountry();
		
		String lCode = aCode.equals("zh") ? "zh_TW" : aCode;
		lCode = aCode.equals("zh") && aCountry.equals("CN") ? "zh-rCN" : lCode;
		lCode = aCode.equals("zh") && aCountry.equals("TW") ? "zh-rTW" : lCode;
		
		if (lCode.startsWith("de")) lCode = "de";
		if (lCode.startsWith("en")) { lCode = "en"; }
		return lCode;
	}
	
	
	public static String getCountryCode() {return Locale.getDefault().getCountry();}
	
	
	public static String getCountryPart(String localeCode) {
		// Hyphen and underscore both split: "zh-TW" gives "TW", while "en" or "sr_Latn_RS" do not
		// have exactly two parts and give an empty string.
		localeCode = localeCode.replace("-", "_");
		String[] elements = localeCode.split("_");
		if (elements.length != 2) return "";
		return elements[1];
	}

	
	public static String getDisplayLanguage(String aCode) {
		return toLocale(aCode).getDisplayLanguage();
	}
	

	public static String getDisplayName(String aCode) {
		/* for display in UI */
		
		Locale locale = toLocale(aCode);
		// Names are in the device's default locale, so "pt_BR" reads "Portuguese - Brazil" on an
		// English device; empty country or variant parts are left out.
		String name = locale.getDisplayLanguage();
		String country = locale.getDisplayCountry();
		String variant = locale.getDisplayVariant();
		if (!country.isEmpty()) name = name + " - " + country;
		if (!variant.isEmpty()) name = name + " - " + variant;
		return name;
	}

	
	public static ChatCursor loadLanguageList() {
		String lCode = getLanguageCode();
		
		// The file is parsed with comma-separated columns. Its "net_xx" column holds the language
		// key that the patches below search by.
		ChatCursor aList = TableUtils.parseTable(AssetUtils.readAssetTextOrFallback("lang_db/language_" + lCode + ".txt", "lang_db/language_en.txt"), ",");
		/* US English gets the US flag and country name */
		String aCountry = getCountryCode();
		if (lCode.equals("en") && aCountry.equals("US")) {
			AbstractMap enRow = TableUtils.findRow(aList, "net_xx", "en");
			enRow.put("flag", "us");
			enRow.put("land", "USA");
		}
		
		if (AppConfig.BuildInfo.flavor.equals(AppRater.RateKeys.storeSamsung)) { /* alternative Taiwan flag for this flavor */
			TableUtils.findRow(aList, "flag","tw").put("flag", "tw2");
		}
		
		return aList;
	}
	
	
	public static ParamMap loadLanguageMap() {
		String lCode = getLanguageCode();
		
		// Same file as loadLanguageList, but keyed by the "net_xx" column, so getMap("en") and
		// getMap("zh-TW") return single rows.
		ParamMap aMap = TableParser.parseTable(AssetUtils.readAssetTextOrFallback("lang_db/language_" + lCode + ".txt", "lang_db/language_en.txt"), "net_xx", ",");
		/* US English gets the US flag and country name */
		String aCountry = getCountryCode();
		if (lCode.equals("en") && aCountry.equals("US")) {
			AbstractMap enRow = aMap.getMap("en");
			enRow.put("flag", "us");
			enRow.put("land", "USA");
		}
		
		if (AppConfig.BuildInfo.flavor.equals(AppRater.RateKeys.storeSamsung)) { /* alternative Taiwan flag for this flavor */
			aMap.getMap("zh-TW").put("flag", "tw2");
		}
		
		return aMap;
	}
	
	
	public static String getLanguagePart(String aLocale) {
		// Keeps the part before the first hyphen or underscore: "zh-CN" and "zh_CN" both give
		// "zh", and a code without either comes back whole.
		aLocale = aLocale.replace("-", "_");
		String[] aParts = aLocale.split("_");
		return aParts[0];
	}
	
	
	public static String[] getSupportedLocales() {
		final String SUPPORTED_LOCALES = "af,af_ZA|ar,ar_AE|az,az_AZ|be,be_BY|bg,bg_BG|bn,bn_IN|bs,bs_BA|ca,ca_ES|ceb,ceb_PH|cs,cs_CZ|cy,cy_GB|da,da_DK|de,de_DE|el,el_GR|en,en_US|eo,eo_WW|es,es_ES|et,et_EE|eu,eu_ES|fa,fa_IR|fi,fi_FI|fr,fr_FR|ga,ga_IE|gl,gl_ES|gu,gu_IN|ha,ha_NG|he,he_IL|hi,hi_IN|hmn,hmn_CN|hr,hr_HR|ht,ht_HT|hu,hu_HU|hy,hy_AM|id,in_ID|ig,ig_NG|is,is_IS|it,it_IT|ja,ja_JP|jw,jv_ID|ka,ka_GE|km,km_KH|kn,kn_IN|ko,ko_KR|la,la_IT|lo,lo_LA|lt,lt_LT|lv,lv_LV|mi,mi_NZ|mk,mk_MK|mn,mn_MN|mr,mr_IN|ms,ms_MY|mt,mt_MT|ne,ne_LA|nl,nl_NL|no,nb_NO|pa,pa_IN|pl,pl_PL|pt,pt_PT|ro,ro_RO|ru,ru_RU|sk,sk_SK|sl,sl_SI|so,so_SO|sq,sq_AL|sr,sr_RS|sv,sv_SE|sw,sw_KE|ta,ta_IN|te,te_IN|th,th_TH|tl,fil_PH|tr,tr_TR|uk,uk_UA|ur,ur_PK|vi,vi_VN|yi,yi_IL|yo,yo_NG|zh-CN,zh_CN|zh-TW,zh_TW|zu,zu_ZA|ny,ny_MW|kk,kk_KZ|mg,mg_MG|ml,ml_IN|my,my_MM|st,st_ZA|si,si_LK|su,su_ID|tg,tg_TJ|uz,uz_UZ";
		
		// Each entry pairs a language key of the language table with a locale code that may differ
		// from it, as in "no,nb_NO" or "tl,fil_PH". The two lookups below scan these pairs in
		// order.
		String[] aList = SUPPORTED_LOCALES.split("\\|");
		/* example format: ar,ar_AE */
		
		return aList;
	}
	
	
	/**
	 * The code is searched with an underscore appended, so "de" is looked for as "de_".
	 */
	public static String getFullLocaleCode(String aCode) {
		/* looks up the language code in a list of locale codes, falls back to the code itself */
		String aLocale = StringHelper.findToken("|ar_AE|be_BY|bn_BD|bg_BG|ca_ES|cs_CZ|da_DK|de_DE|el_GR|en_US|es_ES|et_EE|fi_FI|fr_FR|ga_IE|hi_IN|hr_HR|hu_HU|in_ID|is_IS|it_IT|iw_IL|ja_JP|ko_KR|lt_LT|lv_LV|mk_MK|ms_MY|mt_MT|nb_NO|ne_NP|nl_NL|no_NO|pl_PL|pt_PT|ro_RO|ru_RU|sk_SK|si_LK|sl_SI|sq_AL|sr_BA|sr_CS|sr_ME|sr_RS|sv_SE|th_TH|tr_TR|uk_UA|vi_VN|zh_CN|",
				aCode + "_");
		if (aLocale.isEmpty()) return aCode;
		return aLocale;
	}
	
	
	public static ParamMap loadCountryFlags() {
		// Also stores the map in countryFlagMap, so this call alone is enough for flagForLocale;
		// the table is keyed by its "loc_xx" column.
		countryFlagMap = TableParser.parseTable(AssetUtils.readAssetTextOrFallback("lang_db/country_flag.txt", ""), "loc_xx", ",");
		return countryFlagMap;
	}
	
	
	public static Locale normalizeLocale(Locale locale) {
		/* e.g.: en_MT_MT -> en_MT */
		if (locale.getVariant().isEmpty()) return locale;
		String localeString = locale.toString();
		localeString = localeString.replace("-", "_");
		String[] parts = localeString.split("_");
		Locale result = locale;
		if (parts.length == 1) result = new Locale(parts[0]);
		if (parts.length == 2) result = new Locale(parts[0]);
		if (parts.length == 3) result = new Locale(parts[0], parts[1]);
		return result;
	}
	
	
	public static Locale toLocale(String localeString) {
		String[] parts = localeString.replace("-", "_").split("_");
		// Hyphens count as underscores, so "zh-CN" gives Locale("zh","CN"). A string with more
		// than three parts becomes a single language argument made of the whole input.
		Locale result = new Locale(localeString);
		if (parts.length == 1) result = new Locale(parts[0]);
		if (parts.length == 2) result = new Locale(parts[0], parts[1]);
		if (parts.length == 3) result = new Locale(parts[0], parts[1], parts[2]);
		return result;
	}
	
	
	/*-----------------------------*/
	/*  general methods            */
	/*-----------------------------*/
	
	public static String getLanguageTag() {
		String aCode = Locale.getDefault().getLanguage();
		String aCountry = Locale.getDefault().getCountry();
		
		// Unlike getLanguageCode, this gives hyphenated tags. Chinese is "zh-CN" only for China,
		// and "zh-TW" for Taiwan, Hong Kong and every other country.
		String lCode = aCode.equals("zh") ? "zh-TW" : aCode;
		lCode = aCode.equals("zh") && aCountry.equals("CN") ? "zh-CN" : lCode;
		lCode = aCode.equals("zh") && aCountry.equals("TW") ? "zh-TW" : lCode;
		lCode = aCode.equals("zh") && aCountry.equals("HK") ? "zh-TW" : lCode;
		
		if (lCode.startsWith("de")) lCode = "de";
		if (lCode.startsWith("en")) { lCode = "en"; }
		return lCode;
	}
	
	
	public static String getLocaleForLanguage(String aLanguageKey) {
		// Returns the locale of the first matching language key, so "no" gives "nb_NO"; an unknown
		// key comes back unchanged.
		for (int i = 0; i <= localeCodes.length - 1; i++) {
			String[] entry = localeCodes[i].split(",");
			String languageKey = entry[0];
			String localeCode = entry[1];
			if (aLanguageKey.equals(languageKey)) return localeCode;
		}
		return aLanguageKey;
	}
	

	public static void loadLanguageData() {
		languageMap = loadLanguageMap();
		countryFlagMap = loadCountryFlags();
		languageTable = loadLanguageList();
		localeCodes = getSupportedLocales();
	}
	
	
	/**
	 * The reverse of getLocaleForLanguage: "in_ID" gives "id". The first match wins, and an unknown code
	 * comes back unchanged.
	 */
	public static String getLanguageForLocale(String aLocaleCode) {
		for (int i = 0; i <= localeCodes.length - 1; i++) {
			String[] entry = localeCodes[i].split(",");
			String languageKey = entry[0];
			String localeCode = entry[1];
			if (aLocaleCode.equals(localeCode)) return languageKey;
		}
		return aLocaleCode;
	}
	

}
