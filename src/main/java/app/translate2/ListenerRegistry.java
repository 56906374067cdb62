/*
 * Keeps a registry of event listeners held through weak references. A ParamMap event goes either
 * to one destination listener it names or to every live listener. A separate shared ChatCursor
 * table keeps rows of values that callers can post, look up or take out. Collected listeners are
 * pruned lazily, during containsListener and during broadcast.
 */
package app.translate2;

import config.EventKeys;
import data.ChatCursor;
import data.EventListener;
import data.ParamMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class ListenerRegistry {

	/**
	 * Elements are WeakReference objects wrapping EventListener, so registering does not keep a
	 * listener alive. The methods here lock on the class before touching the list.
	 */
	public static List listeners = new ArrayList();

	/**
	 * Duplicates are skipped by identity, and the containsListener scan also drops references that
	 * have been cleared.
	 */
	public static synchronized void addListener(EventListener listener) {

		if (listener == null) {
			return;
		}

		if (!containsListener(listener)) {
			listeners.add(new WeakReference(listener));
		}

	}

	/**
	 * Removes every entry whose referent is this exact object, comparing with ==.
	 */
	public static synchronized void removeListener(EventListener listener) {

		ListIterator iter = listeners.listIterator();

		while (iter.hasNext()) {

			WeakReference item = (WeakReference) iter.next();

			EventListener listener_in = (EventListener) item.get();

			if (listener_in == listener) {
				iter.remove();
			}

		}

	}

	/**
	 * Matches by identity. While walking the list it also removes entries whose listener has been
	 * collected.
	 */
	public static synchronized boolean containsListener(EventListener listener) {

		if (listener == null) {
			return true;
		}

		boolean result = false;

		ListIterator iter = listeners.listIterator();

		while (iter.hasNext()) {

			WeakReference item = (WeakReference) iter.next();

			EventListener listener_in = (EventListener) item.get();

			if (listener_in != null) {
				if (listener_in == listener) {
					result = true;
				}
			}

			if (listener_in == null) {
				iter.remove();
			}

		}

		return result;
	}

	public static final ChatCursor sharedState = new ChatCursor();

	/**
	 * Loops until indexOfRowByValues finds no matching row, removing each match, and then appends
	 * params as a new row.
	 */
	public static void dispatchEvent(Object... params) {

		int index;

		do {

			index = TableUtils.indexOfRowByValues(
					sharedState, params);

			if (index >= 0) {
				sharedState.removeRow(index);
			}

		} while (index >= 0);

		sharedState.addRow(params);

	}

	/**
	 * Never returns null: a missing row yields an empty ParamMap.
	 */
	public static ParamMap queryEvent(Object... values) {

		ParamMap row = TableUtils.findRowByValues(sharedState, values);

		if (row == null) {
			return new ParamMap();
		}

		return row;

	}

	public static ParamMap takeEvent(Object... values) {

		return TableUtils.removeRowByValues(sharedState,
				values);

	}

	/**
	 * args are read as key, value pairs: args[0] is a key and args[1] its value, and so on. The
	 * length must be even, because args[k + 1] is read for every key.
	 */
	public static void sendEvent(Object... args) {

		ParamMap pp = new ParamMap();

		int n = args.length;

		for (int k = 0; k <= n - 1; k += 2) {
			pp.put(args[k], args[k + 1]);
		}

		dispatchMap(pp);

	}

	/**
	 * pp_in is copied into a new map, so the caller's map is left as it was. The extra pairs are
	 * added after the copy, so a pair overrides a copied key with the same name.
	 */
	public static void sendEventWithExtras(ParamMap pp_in, Object... args) {

		if (pp_in == null) {
			return;
		}

		ParamMap pp = new ParamMap();

		pp.putAll(pp_in);

		int n = args.length;

		for (int k = 0; k <= n - 1; k += 2) {
			pp.put(args[k], args[k + 1]);
		}

		dispatchToListeners(pp);

	}

	public static void dispatchMap(ParamMap pp) {

		if (pp == null) {
			return;
		}

		dispatchToListeners(pp);

	}

	/**
	 * A ParamMap that carries a listener under EventKeys.dest_pp goes only to that listener,
	 * whether or not it is registered. Any other map goes to every live listener.
	 */
	public static void dispatchToListeners(ParamMap pp) {

		if (pp == null) {
			return;
		}

		EventListener dest = (EventListener) pp
				.get(EventKeys.dest_pp);

		if (dest != null) {
			dest.onEvent(pp);
			return;
		}

		// notify all listeners; a copy is walked, so a listener may add or remove listeners from
		// its callback

		synchronized (ListenerRegistry.class) {

			ListIterator iter = new ArrayList(listeners).listIterator();

			while (iter.hasNext()) {

				WeakReference item = (WeakReference) iter.next();

				EventListener listener = (EventListener) item.get();

				if (listener != null) {
					listener.onEvent(pp);
				} else {
					// Cleared references are removed from the real list, not from the copy being
					// walked.
					listeners.remove(item);
				}

			}

		}

	}

}
