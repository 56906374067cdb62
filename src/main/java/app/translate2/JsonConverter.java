/*
 * Converts org.json trees into the app's ChatCursor lists and ParamMap maps. toList and toMap call
 * each other for every nested array or object, so the whole tree is converted in one call, and
 * JSONObject.NULL becomes a plain Java null.
 */
package app.translate2;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.ChatCursor;
import data.ParamMap;

public abstract class JsonConverter {
	
	/*---------------------------*/
	/*  public functions         */
	/*---------------------------*/
	
	public static ChatCursor toList(JSONArray array) throws JSONException {
	    ChatCursor list = new ChatCursor();
	    // Each nested array becomes a nested ChatCursor and each object a ParamMap, so
	    // [1,[2],{"a":null}] gives a list holding 1, a one-item list and a map with null under
	    // "a".
	    for (int i = 0; i <= array.length() - 1; i++) {
        	Object current = array.get(i);
        	
	        if (current instanceof JSONArray) {
	            list.add(toList((JSONArray) current));
	        } else if (current instanceof JSONObject) {
	            list.add(toMap((JSONObject) current));
	        } else if (current == JSONObject.NULL) {
	            list.add(null);
	        } else {
	            list.add(current);
	        }
	    }

	    return list;
	}
	
	
	public static ParamMap toMap(JSONObject object) throws JSONException {
		ParamMap map = new ParamMap();
	    Iterator<String> keysItr = object.keys();

	    while (keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);
	        if (value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        } else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        } else if (value == JSONObject.NULL) {
	            value = null;
	        }
	        
	        map.put(key, value);
	    }

	    return map;
	}
	

}
