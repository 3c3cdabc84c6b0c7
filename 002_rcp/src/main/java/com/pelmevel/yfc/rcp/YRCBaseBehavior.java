package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;

/**
 * The controller of a panel, stored on the panel as data "YRCBehavior". A change of its dirty
 * state reaches the panel holder found on the panel or its parents.
 */
public class YRCBaseBehavior {

	private Composite owner;

	private boolean dirty;

	private boolean apiCallInProgress;

	YRCExtentionBehavior extensionBehavior;

	public YRCBaseBehavior(Composite owner) {
		this.owner = owner;
		owner.setData("YRCBehavior", this);
	}

	public Composite getOwner() {
		return owner;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		if (this.dirty == dirty) {
			return;
		}
		this.dirty = dirty;
		for (Composite c = owner; c != null; c = c.getParent()) {
			Object holder = c.getData("YRCPanelHolder");
			if (holder instanceof IYRCPanelHolder) {
				((IYRCPanelHolder) holder).panelModified(dirty);
				if (holder instanceof YRCEditorPart) {
					((YRCEditorPart) holder).updateEditorProperties();
				}
				return;
			}
		}
	}

	public boolean isAPICallInProgress() {
		return apiCallInProgress;
	}

	public void setAPICallInProgress(boolean apiCallInProgress) {
		this.apiCallInProgress = apiCallInProgress;
	}

	public YRCExtentionBehavior getExtensionBehavior() {
		return extensionBehavior;
	}
}
