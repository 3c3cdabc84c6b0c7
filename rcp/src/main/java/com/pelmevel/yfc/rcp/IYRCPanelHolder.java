package com.pelmevel.yfc.rcp;

/**
 * What a panel calls on the part that holds it.
 */
public interface IYRCPanelHolder {

	void panelModified(boolean isDirty);

	void pageChanged();

	void pageChanged(Object changedProperty);
}
