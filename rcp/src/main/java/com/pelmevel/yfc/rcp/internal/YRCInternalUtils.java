package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Framework helpers.
 */
public class YRCInternalUtils {

	/**
	 * Shows the view in the active page without activating it (the active part keeps its selection
	 * events); a failure is traced.
	 */
	public static void bringViewToTop(String viewId) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
		} catch (Exception e) {
			YRCPlatformUI.trace("Cannot show view " + viewId, e);
		}
	}

	/**
	 * Traces each control name (data "name") that two controls of the panel share.
	 */
	public static void validateNamespaces(Composite panel) {
		validateNamespaces(panel, new HashSet<Object>());
	}

	private static void validateNamespaces(Composite panel, Set<Object> names) {
		for (Control c : panel.getChildren()) {
			if (c.getData("name") != null && !names.add(c.getData("name"))) {
				YRCPlatformUI.trace("Duplicate control name: " + c.getData("name"));
			}
			if (c instanceof Composite) {
				validateNamespaces((Composite) c, names);
			}
		}
	}
}
