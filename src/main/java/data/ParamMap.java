package data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A raw key/value map with typed getters; also the map type of events and JSON objects. */
public class ParamMap extends HashMap {

	public ParamMap() {
	}

	/** Puts the pairs k0,v0,k1,v1... */
	public ParamMap(Object... kv) {
		putPairs(kv);
	}

	public void putPairs(Object... kv) {
		for (int k = 0; k + 1 < kv.length; k += 2)
			put(kv[k], kv[k + 1]);
	}

	public boolean has(Object key) {
		return containsKey(key);
	}

	/** The value as text, "" when absent. */
	public String getString(Object key) {
		return getString(key, "");
	}

	public String getString(Object key, String dflt) {
		Object v = get(key);
		return v == null ? dflt : v.toString();
	}

	/** Numbers, and numbers stored as text; 0 when absent. */
	public int getInt(Object key) {
		return getInt(key, 0);
	}

	public int getInt(Object key, int dflt) {
		Object v = get(key);
		if (v == null)
			return dflt;
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	/** Numbers, and numbers stored as text; null when absent. */
	public Long getLong(Object key) {
		Object v = get(key);
		if (v == null)
			return null;
		return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}

	public boolean getBoolean(Object key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(Object key, boolean dflt) {
		Object v = get(key);
		if (v == null)
			return dflt;
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
	}

	public int[] getIntArray(Object key) {
		return (int[]) get(key);
	}

	/** The nested map, null when absent. */
	public ParamMap getMap(Object key) {
		Object v = get(key);
		return v instanceof ParamMap ? (ParamMap) v : null;
	}

	/** The nested list, null when absent. */
	public ChatCursor getList(Object key) {
		Object v = get(key);
		return v instanceof ChatCursor ? (ChatCursor) v : null;
	}

	public <T> T getOr(Object key, T dflt) {
		return (T) getOrDefault(key, dflt);
	}

	/**
	 * Fills a table: the first ncols cells name the columns, the rest are rows of ncols cells.
	 * Each row goes in as a ParamMap under the value of its keyCol column, or under its index
	 * (0, 1, ...) when keyCol is null.
	 */
	public ParamMap define(int ncols, Object keyCol, Object... cells) {
		for (int r = 1; r < cells.length / ncols; r++) {
			ParamMap row = new ParamMap();
			for (int c = 0; c < ncols; c++)
				row.put(cells[c], cells[r * ncols + c]);
			put(keyCol == null ? (Object) (r - 1) : row.get(keyCol), row);
		}
		return this;
	}

	/** The cell of a table row filled by define. */
	public String getColumnName(Object row, String col) {
		return getMap(row).getString(col);
	}

	public int getResId(Object row, String col) {
		return getMap(row).getInt(col);
	}

	/** The value at a path of map keys and list indexes, e.g. node("dict", 0, "pos"). */
	public Node node(Object... path) {
		Node n = new Node(this);
		for (Object step : path)
			n = n.step(step);
		return n;
	}

	/** A value reached by a path; a missing one reads as "" or an empty list. */
	public static class Node {
		final Object value;

		Node(Object value) {
			this.value = value;
		}

		Node step(Object key) {
			if (value instanceof Map)
				return new Node(((Map) value).get(key));
			if (value instanceof List && key instanceof Integer) {
				List l = (List) value;
				int i = (Integer) key;
				return new Node(i >= 0 && i < l.size() ? l.get(i) : null);
			}
			return new Node(null);
		}

		public String asString() {
			return value == null || value instanceof Map || value instanceof List ? "" : value.toString();
		}

		public List asList() {
			return asCursor();
		}

		public ChatCursor asCursor() {
			return value instanceof ChatCursor ? (ChatCursor) value : new ChatCursor();
		}

		public int length() {
			return asCursor().size();
		}
	}
}
