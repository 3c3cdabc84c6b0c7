/*
 * Carries the data an editor works on and the task name that the editor's title and tooltip come
 * from.
 */
package com.pelmevel.yfc.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of a YRCEditorPart: the data it edits and the task it shows.
 */
public class YRCEditorInput implements IEditorInput {

	/**
	 * YRCPlatformUI.openEditor compares this with equals to reuse an open editor.
	 */
	private Object data;

	private String taskName;

	public YRCEditorInput(Object data, String taskName) {
		this.data = data;
		this.taskName = taskName;
	}

	public Object getData() {
		return data;
	}

	public String getTaskName() {
		return taskName;
	}

	/**
	 * False, so the workbench does not keep this input in its list of recent editors.
	 */
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * The task name is a resource key; a missing key shows as the key itself.
	 */
	public String getName() {
		return YRCPlatformUI.getString(taskName);
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
