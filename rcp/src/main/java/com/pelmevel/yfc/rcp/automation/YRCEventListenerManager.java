package com.pelmevel.yfc.rcp.automation;

/**
 * Tells whether the application runs under an automation tool.
 */
public class YRCEventListenerManager {

	/**
	 * @return the setting yrc.automation
	 */
	public static boolean isAutomationMode() {
		return Boolean.getBoolean("yrc.automation");
	}
}
