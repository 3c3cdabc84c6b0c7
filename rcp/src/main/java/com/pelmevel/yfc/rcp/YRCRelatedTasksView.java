/*
 * Shows the current related tasks as links, one per task, that run the task when clicked. Static
 * state lets callers set the tasks at any time; a view created later picks them up in
 * createPartControl, and an open view redraws right away.
 */
package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCRelatedTasksManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the tasks related to the current editor's task; clicking one runs it.
 */
public class YRCRelatedTasksView extends ViewPart {

	/**
	 * Raw list of YRCRelatedTask; each element is cast when the view is drawn.
	 */
	private static ArrayList tasks;

	/**
	 * The last view created, which is the only one showTasks redraws.
	 */
	private static YRCRelatedTasksView instance;

	private Composite panel;

	public void createPartControl(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());
		instance = this;
		redraw();
	}

	/**
	 * Shows the tasks in the open view; null empties it.
	 */
	public static void showTasks(ArrayList relatedTasks) {
		tasks = relatedTasks;
		// Skips the redraw when no view exists or its panel is gone; the tasks are still kept for
		// the next view.
		if (instance != null && !instance.panel.isDisposed()) {
			instance.redraw();
		}
	}

	private void redraw() {
		// Drops the old links first so the panel never shows two lists.
		for (Control c : panel.getChildren()) {
			c.dispose();
		}
		if (tasks != null) {
			for (Object obj : tasks) {
				final YRCRelatedTask task = (YRCRelatedTask) obj;
				Link link = new Link(panel, SWT.NONE);
				// The name is a resource key, shown as a hyperlink.
				link.setText("<a>" + YRCPlatformUI.getString(task.getName()) + "</a>");
				link.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						YRCRelatedTasksManager.executeTask(task);
					}
				});
			}
		}
		// Needed so the new links get sizes and positions after the old ones were disposed.
		panel.layout(true);
	}

	public void setFocus() {
		panel.setFocus();
	}
}
