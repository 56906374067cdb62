/*
 * Builds a standalone HTML page from a dictionary result ParamMap, with sections for phonetics,
 * translations, definitions and examples, each switched on by a flag. The page head holds only the
 * {#@#} placeholder from htmlHead. buildStyles replaces that placeholder with CSS for the body
 * font and the theme colors, so the generated page is meant to be passed to buildStyles as
 * strStyle before display. The small builders titleBlock, tableOpen, tableRow and duoTitle emit
 * the class names this CSS targets. Dictionary text is run through escapeHtml before it is wrapped
 * in markup.
 */
package app.translate2;

import res.StringIds;
import config.RequestKey;
import data.ChatCursor;
import data.ParamMap;

import java.util.List;

public abstract class HtmlExporter{
	// Html view builder


	public static String buildStyles(String strStyle, String strFontName){
		// Fill body style
		String strCssFont = strFontName.isEmpty() ?
			"" : ("@font-face { font-family: 'srcfont'; src:"
				+ " url('file:///android_asset/" + strFontName + "'); }\n"), strFontPart = strFontName.isEmpty() ?
			"" : " font-family: " + "'srcfont';"
		;

		// parms for dual table
		int textColor = ThemeColors.textColor,
			subColor = ThemeColors.secondTextColor;

		String divTitleColor_one = colorCss(subColor),
			divTitleColor_duo_texts = colorCss(subColor),
			phonetStyle = colorCss(subColor),
			exampleStyle = colorCss(subColor),
			wordStyle = colorCss(subColor),
			tableNameOddColor = colorCss(subColor),
			tableTransOddColor = colorCss(textColor),
			tableNameEvenColor = colorCss(subColor),
			tableTransEvenColor = colorCss(textColor);

		return strStyle.replace("{#@#}", strCssFont + 
 "body {"
				+ strFontPart
				+ "\n"
				+ "font-size:  16px;"
				+ "}\n" + ".table-gen {\n"
				+ "margin-bottom: 10px;\n" + "}\n" + ".table-gen td {\n" + "vertical-align:top;\n"
				+ "}\n" + ".title_one{width:100%;\n"															// div
				+ "margin-bottom: 10px;}\n"
				+ ".title_one .inner{display: table;\n" + "margin: 0 auto;\n"
				+ "background-color: rgba(155,155,155,0.2);\n" + divTitleColor_one + "" + "}\n"
				+ ".phonet{width:100%;\n" 																			// div
				+ "margin-bottom: 10px;}\n" + ".phonet .inner{display: table;\n" + "margin: 0 auto;\n"
				+ phonetStyle + "}\n" + ".title_duo span:nth-child(1) {"
				+ divTitleColor_duo_texts + "\n" + "font-weight:  bold ;"
				+ "}\n" + ".title_duo span:nth-child(2)  {" + wordStyle + "}\n"
				+ ".title_duo {margin-bottom: 5px;}\n" + ".example {" + exampleStyle + "}\n"
				+ ".word {" + wordStyle + "}\n"
				 // Table tuning
				+ ".tbl_dual tr:nth-child(odd) td:nth-child(1) {" + tableNameOddColor + "}\n"
				+ ".tbl_dual tr:nth-child(odd) td:nth-child(2) {" + tableTransOddColor + "}\n"
				+ ".tbl_dual tr:nth-child(even) td:nth-child(1) {" + tableNameEvenColor + "}\n"
				+ ".tbl_dual tr:nth-child(even) td:nth-child(2) {" + tableTransEvenColor + "}\n"
				
				// bullet table
				+ ".tbl_bullet tr:nth-child(odd) td:nth-child(1) {" + tableNameOddColor + 
				"}\n" + ".tbl_bullet tr:nth-child(odd) td:nth-child(2) {" + tableTransOddColor + 
				"}\n" + ".tbl_bullet tr:nth-child(even) td:nth-child(1) {" + tableNameEvenColor + 
				"}\n" + ".tbl_bullet tr:nth-child(even) td:nth-child(2) {" + tableTransEvenColor + 
				"}\n"
				);
	}

	/**
	 * Drops the first two hex digits, which are the alpha byte of an opaque color. Example:
	 * 0xFF336699 gives "ff336699" and so "color:#336699;".
	 */
	public static String colorCss(int colorArgb){
		return "color:#" + Integer.toHexString(colorArgb).substring(2) + ";";
	}

	/**
	 * Returns "" when dict is null or empty, or when all three flags are false. Otherwise it
	 * returns a complete document whose sections appear in the order phonetics, translations,
	 * definitions, examples.
	 */
	public static String buildDictionaryHtml(ParamMap dict,
		boolean transl, boolean definit, boolean phonet){
		// output lines
		StringBuilder strResult_ = new StringBuilder();

		if(dict == null || dict.size() == 0 || (!transl && !definit && !phonet))
			return "";

		strResult_.append("<!DOCTYPE html>\n");

		strResult_.append(htmlHead());
		strResult_.append("<body>\n");

		if(phonet){
			String strPhone = dict.getString(
				RequestKey.phonet);

			// Line breaks in the escaped phonetic text become <br/>, so multiline transcriptions
			// keep their layout.
			if(!strPhone.isEmpty()){
				strResult_.append(titleBlock(
					escapeHtml(strPhone).replace("\n", "<br/>"),
					"phonet",
					false));
			}
		}
		
		// translations with examples
		if(transl){
			String mascuStr = dict.getString(
				RequestKey.transl_mascu),
				femmeStr = dict.getString(
					RequestKey.transl_femme);

			// title with dual block
			if(!femmeStr.isEmpty() || !mascuStr.isEmpty()){
				strResult_.append(titleBlock(
					LocaleFlags.getStringOrEmpty(StringIds.translationsTitle),
					"title_one",
					true));
				strResult_.append(tableOpen("tbl_dual"));
				if(!mascuStr.isEmpty()){
					strResult_.append(tableRow(
						LocaleFlags.getStringOrEmpty(StringIds.masculineLabel), escapeHtml(mascuStr)));
				}
				if(!femmeStr.isEmpty()){
					strResult_.append(tableRow(
						LocaleFlags.getStringOrEmpty(StringIds.feminineLabel), escapeHtml(femmeStr)));
				}
				strResult_.append("</table>\n");
			}

			// translations with example
			// generate translations
			ChatCursor allTran = dict.getList(
				RequestKey.tran_ex);
			int transCount = allTran.size();
			if(transCount != 0)
				strResult_.append(titleBlock(
					LocaleFlags.getStringOrEmpty(StringIds.translationExamplesTitle),
					"title_one",
					true));

			// Each tran_ex entry gets a "part of speech -> word" heading and its own table. A row
			// whose word_to_li list is null is left out.
			for(int k = 0;k < transCount;k++){
				// main params
				ParamMap tran = allTran.getRow(k);
				String partTitle = TransUtil.posName(
					tran.getString(
						RequestKey.categ_typ)),
					word = tran.getString(
						RequestKey.word_src);

				strResult_.append(duoTitle(escapeHtml(partTitle), escapeHtml(word), "title_duo"));

				ChatCursor wordLi = tran.getList(
					RequestKey.word_li);
				int wordCount = wordLi.size();

				strResult_.append(tableOpen("tbl_dual"));

				for(int j = 0;j < wordCount;j++){
					ParamMap wPar = wordLi.getRow(j);

					// Add sub translations
					String strWordFrom = wPar.getString(
						RequestKey.word_from);
					List subTran = wPar.getList(
						RequestKey.word_to_li);
					// StringUtils.wrap inserts <br/> markers at width 11, and escapeHtml turns
					// them into &lt;br/&gt;. The replace then restores them as real breaks while
					// the rest of the word stays escaped.
					if(subTran != null)
						strResult_.append(tableRow(
							escapeHtml(StringUtils.wrap(strWordFrom, "<br/>", 11, true)).replace("&lt;br/&gt;", "<br/>"),
							escapeHtml(StringUtils.join(subTran, " , "))));
				}
				strResult_.append("</table>\n");
			}
		}
		// definitions with synonyms
		if(definit){
			// generate definitions
			ChatCursor allDefin = dict.getList(
				RequestKey.defini);
			int defCount = allDefin.size();
			if(defCount != 0)
				strResult_.append(titleBlock(
					LocaleFlags.getStringOrEmpty(StringIds.definitionsTitle),
					"title_one",
					true));
			for(int k = 0;k < defCount;k++){
				// main params
				ParamMap defin = allDefin.getRow(k);
				String partTitle = TransUtil.posName(
					defin.getString(
						RequestKey.categ_typ)),
					word = defin.getString(
						RequestKey.word_src);

				strResult_.append(duoTitle(escapeHtml(partTitle), escapeHtml(word), "title_duo"));

				ChatCursor definLi = defin.getList(
					RequestKey.defin_li);
				int definCount = definLi.size();

				strResult_.append(tableOpen("tbl_bullet"));

				for(int j = 0;j < definCount;j++){
					ParamMap wPar = definLi.getRow(j);

					// definition text and example
					String descr = wPar.getString(
						RequestKey.defin_str),
						example = wPar.getString(
							RequestKey.examp_str);

					// add explanation
					if(!example.isEmpty())
						example = "<span class=\"example\">(" + LocaleFlags.getStringOrEmpty(StringIds.examplesTitle)
							+ ") " + escapeHtml(wPar.getString(
								RequestKey.examp_str)) + "</span>";

					// synonyms
					ChatCursor synonymList = wPar.getList(
						RequestKey.synon_li);
					String synonims = "";

					if(synonymList.size() > 0)
						synonims = "<span class=\"example\">(" 
							+ LocaleFlags.getStringOrEmpty(StringIds.synonymsLabel) +
							") " + escapeHtml(StringUtils.join(synonymList, " , "))
							+ "</span>";					

					// Absent examples or synonyms stay as empty strings, so the cell still carries
					// both <br> separators.
					strResult_.append(tableRow("*", escapeHtml(descr) + "\n<br>\n" + example
							+ "\n<br>\n" + synonims));
				}

				strResult_.append("</table>\n");
			}
			
			// Add bullets of examples
			ChatCursor examList = dict.getList(
				RequestKey.exampl);
			int exampCount = examList.size();
			if(exampCount != 0)
				strResult_.append(titleBlock(
					LocaleFlags.getStringOrEmpty(StringIds.examplesTitle),
					"title_one",
					true));

			// The examples table is opened and closed even when the list is empty, leaving an
			// empty table with no heading.
			strResult_.append(tableOpen("tbl_bullet"));
			for(int k = 0;k < exampCount;k++){
				// Examples are escaped first. Only the bold markers, in either their escaped form
				// or the u003c form, are then turned back into word spans; all other markup stays
				// as text.
				String example = (String)examList.get(k);
				// filter html string
				String phrase = escapeHtml(example).replace("&lt;b&gt;", "<span class=\"word\">")
					.replace("&lt;/b&gt;", "</span>")
					.replace("u003cbu003e", "<span class=\"word\">")
					.replace("u003c/bu003e", "</span>");

				strResult_.append(tableRow("*", phrase));
			}
			strResult_.append("</table>\n");
		}
		strResult_.append("</body>\n");
		strResult_.append("</html>");
		return strResult_.toString();
	}

	/**
	 * Escapes the five HTML-special characters and returns null for null. Example: a<b & 'c'
	 * becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String s){
		if(s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0;i < s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The {#@#} placeholder is what buildStyles replaces.
	 */
	public static String htmlHead(){
		return  " <head> <style media=\"screen\" type=\"text/css\">\n"
			+ "{#@#}\n"
			+ "</style></head>\n";
	}

	/**
	 * Every table also gets table-gen, which the CSS gives a bottom margin and top-aligned cells.
	 */
	public static String tableOpen(String tblClassName){
		return  "<table class=\"table-gen " + tblClassName + "\">\n";
	}

	public static String tableRow(String n, String v){
		return  "<tr>" + "<td>" + n + "</td>" + "<td>" + v + "</td></tr>\n";
	}

	/**
	 * Returns "" for an empty title, so a missing localized string drops the whole heading. With
	 * brace set, "Definitions" becomes "-------  Definitions  -------".
	 */
	public static String titleBlock(String title, String divClass, boolean brace){
		StringBuilder strResult_ = new StringBuilder();
		if(title.isEmpty())
			return "";
		else if(brace)
			title = "-------  " + title + "  -------";

		strResult_.append("<div class=\"title-gen " + divClass + "\">");
		strResult_.append("<div class=\"inner\">");
		strResult_.append(title);
		strResult_.append("</div></div>");

		strResult_.append("\n<br>\n");
		return strResult_.toString();
	}

	/**
	 * Produces "name -> word" in two spans; the CSS bolds the first span and colors the second.
	 */
	public static String duoTitle(String name, String word, String divClass){
		return  "<div class=\"title-gen " + divClass + "\">" + "<span>" + name + " -> "
			+ "</span><span>" + word + "</span></div>";
	}



}
