package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The page and part that the desktop shows now, and the scope of that page.
 */
public class YRCDesktopUI {

	private static Composite currentPage;

	private static IWorkbenchPart currentPart;

	private static IYRCComposite pageScope;

	public static Composite getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(Composite page) {
		currentPage = page;
	}

	public static IWorkbenchPart getCurrentPart() {
		return currentPart;
	}

	public static void setCurrentPart(IWorkbenchPart part) {
		currentPart = part;
	}

	public static void setPageScope(IYRCComposite scope) {
		pageScope = scope;
	}
}
