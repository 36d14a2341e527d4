// Stand-in for Capacitor's Android runtime.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
	/** The name that the web layer calls the plugin by. */
	String name();
}
