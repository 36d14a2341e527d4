// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

public class PluginCall {
	private final JSObject data;
	private JSObject result;
	private String errorMessage;

	public PluginCall(JSObject data) {
		this.data = data;
	}

	public String getString(String key, String defaultValue) {
		Object value = data.opt(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public void resolve(JSObject result) {
		this.result = result;
	}

	public void reject(String message) {
		errorMessage = message;
	}

	/**
	 * Drops the exception, which Capacitor's version also logs and reports.
	 */
	public void reject(String message, Exception exception) {
		reject(message);
	}

	public JSObject getResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
