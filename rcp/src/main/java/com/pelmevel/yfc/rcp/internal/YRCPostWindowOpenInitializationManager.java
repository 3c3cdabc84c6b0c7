/*
 * Creates and runs, on the calling thread, each Runnable contributed to
 * com.pelmevel.yfc.rcp.YRCPostWindowOpenInitializers, in the order the registry returns them.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Runs the initializers (Runnables) that plug-ins contribute through
 * com.pelmevel.yfc.rcp.YRCPostWindowOpenInitializers once the window is open.
 */
public class YRCPostWindowOpenInitializationManager {

	public static void loadExtensionPoints() {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.pelmevel.yfc.rcp.YRCPostWindowOpenInitializers")) {
			// Caught per element, so a failing or non-Runnable class is traced and the remaining
			// initializers still run.
			try {
				((Runnable) element.createExecutableExtension("class")).run();
			} catch (Exception e) {
				YRCPlatformUI.trace("Initializer " + element.getAttribute("class") + " failed", e);
			}
		}
	}
}
