/*
 * Turns delimited text into a map of row maps keyed by one chosen column, returning null when
 * there is no data row or the key column is missing.
 */
package app.translate2;

import data.ParamMap;

import java.io.UnsupportedEncodingException;

public abstract class TableParser {

	// Parses CRLF-separated rows; the first row holds the column names and
	// every row with a full set of columns is stored under its value in keyName.
	public static ParamMap parseTable(String tableText, String keyName,
			String delim) {

		String[] rows = tableText.split("\r\n");

		ParamMap table = new ParamMap();

		int nrows = rows.length;

		if (nrows <= 1) {
			return null;
		}

		// The header is passed through asciiToUtf8 and stripped of '?' and the 0x1A character
		// before splitting, so its column names can equal keyName.
		String[] keys = asciiToUtf8(rows[0]).replace("?", "")
				.replace(Character.toString((char) 0x1A), "").split(delim);

		int nkeys = keys.length;

		int keyIndex = -1;

		for (int i = 0; i <= nkeys - 1; i++) {

			if (keys[i].equals(keyName)) {
				keyIndex = i;
				break;
			}

		}

		if (keyIndex == -1) {
			return null;
		}

		for (int r = 1; r <= nrows - 1; r++) {

			// delim is a regular expression for String.split, which drops trailing empty fields. A
			// row that ends in empty cells therefore has fewer values and is skipped.
			String[] values = rows[r].split(delim);

			int nvalues = values.length;

			if (nvalues == nkeys) {

				ParamMap item = new ParamMap();
				
				for (int k = 0; k <= nvalues - 1; k++) {
					item.put(keys[k], values[k]);
				}

				// A later row with the same key value replaces the earlier one.
				table.put(values[keyIndex], item);

			}

		}

		return table;
	}

	
	/**
	 * Any non-ASCII character becomes '?' when encoded as US-ASCII, which is why parseTable strips
	 * '?' from the header.
	 */
	public static String asciiToUtf8(String str) {

		String result = "";

		try {

			byte[] bytes = str.getBytes("US-ASCII");
			result = new String(bytes, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;

	}

}
