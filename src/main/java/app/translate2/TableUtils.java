/*
 * Builds and queries tables held as a ChatCursor of ParamMap rows. parseTable turns delimited text
 * with a header line into rows keyed by the header fields. The find, index and remove methods act
 * on the first row matching one key or several key/value pairs. changeCase and sortRows change the
 * rows or their order in place.
 */
package app.translate2;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import data.ChatCursor;
import data.ParamMap;

public abstract class TableUtils {
	
	/*---------------------------*/
	/*  public functions         */
	/*---------------------------*/
	
	public static ChatCursor changeCase(ChatCursor aTable, String mapKey, String direction, Locale locale) {
		// Any direction other than "lower", "upper" or "first1" leaves mode 0 and the table
		// unchanged. "first1" uppercases only the first character, so "élan" becomes "Élan".
		int mode = 0; /* 1=lower, 2=upper, 3=proper */
		if (direction.equals("lower")) { mode = 1; }
		if (direction.equals("upper")) { mode = 2; }
		if (direction.equals("first1")) { mode = 3; }
		
		for (int i = 0; i <= aTable.size() - 1; i++) {
			ParamMap row = aTable.getRow(i);
			if (row.containsKey(mapKey)) {
				String value = (String) row.get(mapKey);
				if (mode == 1) { row.put(mapKey, value.toLowerCase(locale)); }
				if (mode == 2) { row.put(mapKey, value.toUpperCase(locale)); }
				if (mode == 3) {
					String firstChar = value.substring(0, 1).toUpperCase(locale);
					value = value.substring(1);
					row.put(mapKey, firstChar + value);
				}
			}
		}
		return aTable;
	}
	
	
	public static ChatCursor parseTable(String tableString, String delimiter) {
		// Lines must end with "\r\n"; with fewer than two lines there is no data row and null is
		// returned.
		String[] dataLines = tableString.split("\r\n");
		ChatCursor dataTable = new ChatCursor();
		
		if (dataLines.length <= 1) return null;
		String headerText = dataLines[0];
		headerText = fixEncoding(headerText);
		// fixEncoding has turned each non-ASCII character into '?', and those marks are removed
		// here, so a leading byte-order mark disappears from the first header.
		headerText = headerText.replace("?", "");
		headerText = headerText.replace(Character.toString((char) 26), "");
		ArrayList<String> headers = new ArrayList();
		// The delimiter is a regular expression for String.split.
		String[] headerFields = headerText.split(delimiter);
		for (int i = 0; i <= headerFields.length - 1; i++) {
			headers.add(headerFields[i]);
		}
		
		for (int i = 1; i <= dataLines.length - 1; i++) {
			String[] fields = dataLines[i].split(delimiter);
			// Rows whose field count differs from the header are dropped. String.split drops
			// trailing empty fields, so with header "a,b" the line "1," gives one field and is
			// skipped, while "1,2" becomes {a=1, b=2}.
			if (fields.length == headers.size()) {
				ParamMap row = new ParamMap();
				for (int col = 0; col <= fields.length - 1; col++) {
					String key = headers.get(col);
					String value = fields[col];
					row.put(key, value);
				} // end for header
				dataTable.add(row);
			} // end if
		}// end row
		return dataTable;
	}
	
	
	public static ParamMap findRow(ChatCursor aTable, Object key, Object aValue) {
		for (int i = 0; i <= aTable.size() - 1; i++) {
			ParamMap row = aTable.getRow(i);
			// Returns the first row that holds key with an equal value, or null.
			if (row.containsKey(key)) {
				if (row.get(key).equals(aValue)) return row;
			}
		}
		return null;
	}
	
	
	/**
	 * An odd trailing argument is ignored, because pairs are read only while j < count - 1. Any
	 * exception gives null.
	 */
	public static ParamMap findRowByValues(ChatCursor aTable, Object ... aObjects) {
		/* arguments are key/value pairs; a null value never matches */
		
		int count = aObjects.length;
		if (count == 0) return null;
		try {
			for (int i = 0; i <= aTable.size() - 1; i++) {
				ParamMap row = aTable.getRow(i);
				boolean valueMatch = true;
				
				// For findRowByValues(t, "flag", "tw", "land", "USA"), a row matches only if both
				// pairs are equal.
				for (int j = 0; j < count - 1; j += 2) {
					Object actual = row.get(aObjects[j]);
					Object expected = aObjects[j + 1];
					if (actual == null || expected == null || !actual.equals(expected)) {
						valueMatch = false;
						break;
					}
				}
				if (valueMatch) return aTable.getRow(i);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	public static int indexOfRow(ChatCursor aTable, Object key, Object aValue) {
		for (int i = 0; i <= aTable.size() - 1; i++) {
			ParamMap row = aTable.getRow(i);
			if (row.containsKey(key)) {
				// Same search as findRow, giving the row index or -1.
				if (row.get(key).equals(aValue)) return i;
			}
		}
		return -1;
	}
	
	
	public static int indexOfRowByValues(ChatCursor aTable, Object ... aObjects) {
		/* arguments are key/value pairs; a null value never matches */
		
		int count = aObjects.length;
		if (count == 0) return -1;
		try {
			for (int i = 0; i <= aTable.size() - 1; i++) {
				ParamMap row = aTable.getRow(i);
				boolean valueMatch = true;
				
				// Same pairwise test as findRowByValues: an odd trailing argument is ignored and
				// any exception gives -1.
				for (int j = 0; j < count - 1; j += 2) {
					Object actual = row.get(aObjects[j]);
					Object expected = aObjects[j + 1];
					if (actual == null || expected == null || !actual.equals(expected)) {
						valueMatch = false;
						break;
					}
				}
				if (valueMatch) return i;
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	
	public static ParamMap removeRowByValues(ChatCursor aTable, Object ... aObjects) {
		int count = aObjects.length;
		if (count == 0) return null;
		try {
			for (int i = 0; i <= aTable.size() - 1; i++) {
				ParamMap row = aTable.getRow(i);
				boolean valueMatch = true;
				
				for (int j = 0; j < count - 1; j += 2) {
					Object actual = row.get(aObjects[j]);
					Object expected = aObjects[j + 1];
					if (actual == null || expected == null || !actual.equals(expected)) {
						valueMatch = false;
						break;
					}
				}
				// Only the first matching row is removed from the table and returned. No match, no
				// pairs or an exception gives null.
				if (valueMatch) return (ParamMap) aTable.remove(i);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * Sorts in place with the PRIMARY-strength Collator rule, so case and accents are ignored.
	 */
	public static ChatCursor sortRows (ChatCursor aTable, final String key, final Locale locale) {
		/* key: in map */
		/* locale: for language */
		
		Collections.sort(aTable, (mapA, mapB) -> compareRowsByKey(key, locale, mapA, mapB));
	    return aTable;
	}
	
	
	/*---------------------------*/
	/*  internal functions       */
	/*---------------------------*/
	
	private static int compareRowsByKey (String key, Locale aLocale, Object mapA, Object mapB) {
		String mapAString = (String) ((ParamMap) mapA).get(key);
        String mapBString = (String) ((ParamMap) mapB).get(key);
        Collator c = Collator.getInstance(aLocale);
        c.setStrength(Collator.PRIMARY);
        return c.compare(mapAString, mapBString);
	}
	
	
	public static String fixEncoding(String aString) {
		String result = "";
		
		try {
			// Encoding to US-ASCII replaces each character outside ASCII with '?', so the result
			// is plain ASCII; an unsupported charset leaves the empty result.
			byte[] inputBytes = aString.getBytes("US-ASCII");
			result = new String(inputBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	

}
