/*
 * Holds one shared instance whose addFilters installs a display-wide SWT.Activate filter that
 * traces each activated widget.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Screen helpers.
 */
public class YRCScreenUtils {

	private static YRCScreenUtils instance = new YRCScreenUtils();

	private boolean filtersAdded;

	public static YRCScreenUtils getInstance() {
		return instance;
	}

	/**
	 * Adds, once, the display filter that traces each shell that becomes active.
	 */
	public void addFilters() {
		// The flag is set before the filter is added, so a second call adds nothing and each
		// activation is traced once.
		if (!filtersAdded) {
			filtersAdded = true;
			Display.getDefault().addFilter(SWT.Activate, new Listener() {
				public void handleEvent(Event e) {
					YRCPlatformUI.trace("Activated: " + e.widget);
				}
			});
		}
	}
}
