/*
 * Builds the desktop's starting layout of two views beside the editor area and lets other code ask
 * whether either view is in the active page; both checks share one lookup by view id.
 */
package com.pelmevel.yfc.rcp;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The desktop's perspective: the navigator and the related tasks view beside the editor area.
 */
public class YRCDesktopPerspective implements IPerspectiveFactory {

	/**
	 * The id of the view that YRCMenuView provides.
	 */
	static final String NAVIGATOR = "com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView";

	static final String RELATED_TASKS = "com.pelmevel.yfc.rcp.YRCRelatedTasksView";

	public void createInitialLayout(IPageLayout layout) {
		// Placed left of the editor area; the 0.25 ratio gives the navigator a quarter of that
		// space.
		layout.addView(NAVIGATOR, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
		layout.addView(RELATED_TASKS, IPageLayout.BOTTOM, 0.5f, NAVIGATOR);
	}

	public static boolean isRelatedTasksVisible() {
		return isInActivePage(RELATED_TASKS);
	}

	public static boolean isNavigatorVisible() {
		return isInActivePage(NAVIGATOR);
	}

	/**
	 * A view counts as visible when the active page holds a reference to it, so a closed view
	 * counts as not visible; no active page gives false.
	 */
	private static boolean isInActivePage(String viewId) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return page != null && page.findViewReference(viewId) != null;
	}
}
