// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
	private Context context;

	/** The bridge hands each plugin the activity that loaded it. */
	void load(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
