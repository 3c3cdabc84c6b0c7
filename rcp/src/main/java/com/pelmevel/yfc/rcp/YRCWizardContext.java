package com.pelmevel.yfc.rcp;

/**
 * Where a wizard runs inside its parent wizard: the child task it runs and how that task's
 * related tasks join the parent's (option 2 replaces them, 3 adds to them).
 */
public class YRCWizardContext {

	private YRCWizard parentWizard;

	private String childTaskId;

	private int relatedTaskOption;

	public YRCWizardContext(YRCWizard parentWizard, String childTaskId, int relatedTaskOption) {
		this.parentWizard = parentWizard;
		this.childTaskId = childTaskId;
		this.relatedTaskOption = relatedTaskOption;
	}

	public YRCWizard getParentWizard() {
		return parentWizard;
	}

	public String getChildTaskId() {
		return childTaskId;
	}

	public int getRelatedTaskOption() {
		return relatedTaskOption;
	}
}
