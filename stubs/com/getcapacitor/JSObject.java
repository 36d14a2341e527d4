// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
	@Override
	public JSObject put(String key, boolean value) {
		return putChecked(key, value);
	}

	public JSObject put(String key, String value) {
		return putChecked(key, value);
	}

	/**
	 * Throws on JSONException, whereas Capacitor's JSObject swallows it.
	 */
	private JSObject putChecked(String key, Object value) {
		try {
			super.put(key, value);
		} catch (JSONException exception) {
			throw new IllegalArgumentException(exception);
		}
		return this;
	}
}
