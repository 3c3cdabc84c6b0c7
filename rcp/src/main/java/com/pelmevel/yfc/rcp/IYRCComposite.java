package com.pelmevel.yfc.rcp;

/**
 * A panel: the form it shows and the help id of that form.
 */
public interface IYRCComposite {

	String getFormId();

	String getHelpId();
}
