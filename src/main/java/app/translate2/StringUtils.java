package app.translate2;

import android.text.Spanned;
import android.util.Base64;

import androidx.core.text.HtmlCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class StringUtils {

	// Hidden strings are kept as they are: there is no decoder.
	public static String decodeString(String st) {
		return st;
	}

	public static String text(String st) {
		return st;
	}

	public static byte[] decodeBytes(String st) {
		return Base64.decode(st, Base64.DEFAULT);
	}

	// Cuts to n characters, or pads on the left with "0" up to n.
	public static String fixLength(String st, int n) {
		if (st.length() > n)
			return st.substring(0, n);
		StringBuilder sb = new StringBuilder();
		for (int i = st.length(); i < n; i++)
			sb.append('0');
		return sb.append(st).toString();
	}

	public static String truncate(String st, int max) {
		return st.length() > max ? st.substring(0, max) : st;
	}

	// A cut text gets the suffix appended.
	public static String truncate(String st, int max, String suffix) {
		return st.length() > max ? st.substring(0, max) + suffix : st;
	}

	public static String shorten(String st, int max, String suffix) {
		return truncate(st, max, suffix);
	}

	public static String ellipsize(String st, int max, String suffix) {
		return truncate(st, max, suffix);
	}

	public static String limitLength(String st, int max) {
		return truncate(st, max);
	}

	public static String firstChars(String st, int n) {
		return truncate(st, n);
	}

	// Unicode NFC, line breaks and controls to spaces, characters not allowed in file names
	// (\ / : * " < > |) removed, runs of spaces joined, trimmed. '?' is kept.
	public static String normalize(String st) {
		st = Normalizer.normalize(st, Normalizer.Form.NFC);
		st = st.replaceAll("[\\p{Cntrl}]", " ").replaceAll("[\\\\/:*\"<>|]", "");
		return st.replaceAll(" {2,}", " ").trim();
	}

	public static String sanitize(String st) {
		return normalize(st);
	}

	public static Spanned toSpanned(String html) {
		return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
	}

	// Word wrap at width characters with lineBreak between lines; longer words are cut when
	// wrapLongWords is set.
	public static String wrap(String st, String lineBreak, int width, boolean wrapLongWords) {
		StringBuilder sb = new StringBuilder();
		String line = "";
		for (String word : st.trim().split("\\s+")) {
			while (wrapLongWords && word.length() > width) {
				if (!line.isEmpty()) {
					sb.append(line).append(lineBreak);
					line = "";
				}
				sb.append(word, 0, width).append(lineBreak);
				word = word.substring(width);
			}
			if (line.isEmpty())
				line = word;
			else if (line.length() + 1 + word.length() <= width)
				line = line + " " + word;
			else {
				sb.append(line).append(lineBreak);
				line = word;
			}
		}
		return sb.append(line).toString();
	}

	public static String join(List list, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	public static String fromCodePoint(int codePoint) {
		return new String(Character.toChars(codePoint));
	}

	public static String charString(int codePoint) {
		return fromCodePoint(codePoint);
	}

	public static String fromCharCode(int codePoint) {
		return fromCodePoint(codePoint);
	}

	public static String charOf(int codePoint) {
		return fromCodePoint(codePoint);
	}

	// "first1" upper-cases the first character; other modes leave the text as it is.
	public static String capitalize(String st, String mode, Locale locale) {
		if (mode.equals("first1") && !st.isEmpty())
			return st.substring(0, 1).toUpperCase(locale) + st.substring(1);
		return st;
	}

	// Splits after each separator character, then packs the parts into blocks of at most maxLen
	// characters; a part longer than maxLen is cut into maxLen pieces. Blank blocks are dropped.
	public static List<String> splitByChars(String st, String sepChars, int maxLen) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < st.length(); i++) {
			if (sepChars.indexOf(st.charAt(i)) >= 0) {
				parts.add(st.substring(start, i + 1));
				start = i + 1;
			}
		}
		parts.add(st.substring(start));

		List<String> blocks = new ArrayList<>();
		StringBuilder block = new StringBuilder();
		for (String part : parts) {
			while (part.length() > maxLen) {
				if (block.length() > 0) {
					blocks.add(block.toString());
					block.setLength(0);
				}
				blocks.add(part.substring(0, maxLen));
				part = part.substring(maxLen);
			}
			if (block.length() + part.length() > maxLen) {
				blocks.add(block.toString());
				block.setLength(0);
			}
			block.append(part);
		}
		blocks.add(block.toString());
		blocks.removeIf(b -> b.trim().isEmpty());
		return blocks;
	}

	public static List<String> splitIntoBlocks(String st, String sepChars, int maxLen) {
		return splitByChars(st, sepChars, maxLen);
	}

	// URL form encoding in UTF-8: a space becomes "+".
	public static String urlEncode(String st) {
		try {
			return URLEncoder.encode(st, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String encodeUrl(String st) {
		return urlEncode(st);
	}

	// Second pass over URL-encoded text: escapes '*', the one reserved character URLEncoder keeps.
	public static String encodeQuery(String st) {
		return st.replace("*", "%2A");
	}

	// Escapes text for a JSON string literal in a request body.
	public static String escapeBody(String st) {
		StringBuilder sb = new StringBuilder();
		for (char c : st.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// The text between the first start and the next end after it, or "<fail>".
	public static String between(String src, String start, String end) {
		int i = src.indexOf(start);
		if (i < 0)
			return "<fail>";
		i += start.length();
		int j = src.indexOf(end, i);
		if (j < 0)
			return "<fail>";
		return src.substring(i, j);
	}

	// The text after the n-th occurrence of start up to the next end after it, or "".
	public static String sectionAfter(String src, String start, String end, int n) {
		int i = -1;
		for (int k = 0; k < n; k++) {
			i = src.indexOf(start, i + 1);
			if (i < 0)
				return "";
		}
		i += start.length();
		int j = src.indexOf(end, i);
		if (j < 0)
			return "";
		return src.substring(i, j);
	}

	// escape/unescape in the JavaScript form: %XX for characters below 256, %uXXXX above;
	// letters, digits and @*_+-./ stay.
	public static String escape(String st) {
		StringBuilder sb = new StringBuilder();
		for (char c : st.toCharArray()) {
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0)
				sb.append(c);
			else if (c < 256)
				sb.append(String.format("%%%02X", (int) c));
			else
				sb.append(String.format("%%u%04X", (int) c));
		}
		return sb.toString();
	}

	public static String unescape(String st) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < st.length()) {
			char c = st.charAt(i);
			try {
				if (c == '%' && i + 6 <= st.length() && st.charAt(i + 1) == 'u') {
					sb.append((char) Integer.parseInt(st.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (c == '%' && i + 3 <= st.length()) {
					sb.append((char) Integer.parseInt(st.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			} catch (NumberFormatException e) {
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
