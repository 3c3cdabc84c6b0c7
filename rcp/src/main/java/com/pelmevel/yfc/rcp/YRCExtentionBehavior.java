package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;

/**
 * The controller of an extension panel; the behavior it extends hands it out.
 */
public class YRCExtentionBehavior extends YRCBaseBehavior {

	public YRCExtentionBehavior(Composite owner, YRCBaseBehavior extended) {
		super(owner);
		extended.extensionBehavior = this;
	}
}
