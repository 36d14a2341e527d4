// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.content.Context;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Carries calls from the web layer to the loaded plugins, by plugin name and method name. */
public class Bridge {
	private final Map<String, Plugin> plugins = new HashMap<>();

	Bridge(Context context, List<Class<? extends Plugin>> pluginClasses) {
		for (Class<? extends Plugin> pluginClass : pluginClasses) {
			try {
				Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
				plugin.load(context);
				plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException(exception);
			}
		}
	}

	/**
	 * Runs the method at once on the caller's thread, whereas Capacitor posts it to a plugin
	 * thread.
	 */
	public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
		Plugin plugin = plugins.get(pluginId);
		for (Method method : plugin.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
				try {
					method.invoke(plugin, call);
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException(exception);
				}
				return;
			}
		}
		call.reject(methodName + " is not implemented");
	}
}
