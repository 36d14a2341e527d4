/*
 * Registers the photo-saving plugin before the base onCreate builds the Capacitor bridge.
 */
package id.lordebex.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		registerPlugin(PhotoSaverPlugin.class);
		super.onCreate(savedInstanceState);
	}
}
