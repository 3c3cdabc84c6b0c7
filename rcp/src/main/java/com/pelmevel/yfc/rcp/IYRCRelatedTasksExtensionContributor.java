package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;

/**
 * Contributed for one editor: draws the panels of its extension tasks and filters its tasks.
 */
public interface IYRCRelatedTasksExtensionContributor {

	Composite createPartControl(Composite parent, YRCEditorInput input, YRCRelatedTask task);

	boolean acceptTask(YRCEditorInput input, YRCRelatedTask task);

	boolean canExecuteNewTask(YRCEditorInput input, YRCRelatedTask task);
}
