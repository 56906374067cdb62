package data;

import java.util.ArrayList;

/** A raw list of rows (ParamMap), values and nested lists; also the list type of JSON arrays. */
public class ChatCursor extends ArrayList {

	public ChatCursor() {
	}

	public ParamMap getRow(int i) {
		return (ParamMap) get(i);
	}

	public Object removeRow(int i) {
		return remove(i);
	}

	/** Appends one row made of the pairs k0,v0,k1,v1... */
	public void addRow(Object... kv) {
		add(new ParamMap(kv));
	}

	/** The value at a path of indexes and keys, e.g. at(1, 0, 0). */
	public ParamMap.Node at(int... path) {
		ParamMap.Node n = new ParamMap.Node(this);
		for (int step : path)
			n = n.step(step);
		return n;
	}
}
