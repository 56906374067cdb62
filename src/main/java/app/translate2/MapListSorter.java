/*
 * Searches and sorts lists whose elements are HashMaps, comparing the string stored under one key
 * with a locale-aware Collator.
 */
package app.translate2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public abstract class MapListSorter {
	
	/*---------------------------*/
	/*  public functions         */
	/*---------------------------*/
	
	public static int indexOfMapWithValue (ArrayList aMapList, String mapKey, Object aValue) {
		// Rows without the key are skipped; the first row whose value equals aValue gives its
		// index, otherwise -1.
		for (int i = 0; i <= aMapList.size() - 1; i++) {
			HashMap<String, Object> resultMap = (HashMap<String, Object>) aMapList.get(i);
			if (resultMap.containsKey(mapKey)) {
				if (resultMap.get(mapKey).equals(aValue)) { return i; }
			}
		}
		return -1;
	}
	
	
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public static ArrayList sortByKey(ArrayList aMapList, final String key, final Locale locale) {
		/* key: in map */
		/* locale: for language */
		
		Collections.sort(aMapList, (mapA, mapB) -> compareByKey(key, locale, mapA, mapB));
	    return aMapList;
	}
	
	
	/*---------------------------*/
	/*  internal functions       */
	/*---------------------------*/
	
	private static int compareByKey (String key, Locale aLocale, Object mapA, Object mapB) {
		String mapAString = (String) ((HashMap<String, Object>) mapA).get(key);
        String mapBString = (String) ((HashMap<String, Object>) mapB).get(key);
        Collator c = Collator.getInstance(aLocale);
        // PRIMARY strength ignores case and accents, so "Émile" and "emile" compare equal and keep
        // their order in the stable sort.
        c.setStrength(Collator.PRIMARY);
        return c.compare(mapAString, mapBString);
	}

}
