// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends plain Activity, whereas Capacitor's version extends AppCompatActivity.
 */
public class BridgeActivity extends Activity {
	private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
	private Bridge bridge;

	public void registerPlugin(Class<? extends Plugin> pluginClass) {
		pluginClasses.add(pluginClass);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bridge = new Bridge(this, pluginClasses);
	}

	public Bridge getBridge() {
		return bridge;
	}
}
