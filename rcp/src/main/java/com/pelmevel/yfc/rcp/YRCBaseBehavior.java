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

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		if (this.dirty == dirty) {
			return;
		}
		this.dirty = dirty;
		IYRCPanelHolder holder = getPanelHolder(owner);
		if (holder != null) {
			holder.panelModified(dirty);
			if (holder instanceof YRCEditorPart) {
				((YRCEditorPart) holder).updateEditorProperties();
			}
		}
	}

	/**
	 * @return the panel holder stored as data "YRCPanelHolder" on the panel or its nearest parent
	 */
	static IYRCPanelHolder getPanelHolder(Composite panel) {
		for (Composite c = panel; c != null; c = c.getParent()) {
			if (c.getData("YRCPanelHolder") instanceof IYRCPanelHolder) {
				return (IYRCPanelHolder) c.getData("YRCPanelHolder");
			}
		}
		return null;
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
