package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Composite;

/**
 * The controller of a panel of the application.
 */
public class YRCBehavior extends YRCBaseBehavior {

	public YRCBehavior(Composite owner) {
		super(owner);
	}
}
