package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;

/**
 * The page shown by a kiosk window, if one set it.
 */
public class YRCKioskUI {

	private static Composite currentPage;

	public static Composite getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(Composite page) {
		currentPage = page;
	}
}
