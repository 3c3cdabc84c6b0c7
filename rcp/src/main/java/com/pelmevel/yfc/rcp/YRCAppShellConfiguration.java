package com.pelmevel.yfc.rcp;

/**
 * The shell settings of the application.
 */
public class YRCAppShellConfiguration {

	/**
	 * @return false only when the setting yrc.showTitleBar is false
	 */
	public static boolean isShowTitleBar() {
		return !"false".equalsIgnoreCase(System.getProperty("yrc.showTitleBar"));
	}
}
