/*
 * Turns alternating key, value arguments into a string map, e.g. ("a", 1) gives {a=1}.
 */
package com.lansavik.sta.analytics;

import java.util.HashMap;

public class MapBuilder {

	public static HashMap<String, String> toMap(Object... params) {
		HashMap<String, String> result = null;
		int len;
		// Null or fewer than two arguments returns null, not an empty map.
		if (params != null && (len = params.length) >= 2) {
			result = new HashMap<String, String>();
			for (int i = 0; i < len; i++) {
				String key = String.valueOf(params[i]);
				// The pre-increment consumes the value slot, so each pass takes one pair.
				String value = String.valueOf(params[++i]);
				result.put(key, value);
			}
		}
		return result;
	}

}
