package com.pelmevel.yfc.rcp;

/**
 * The window settings of a desktop application.
 */
public interface IYRCDesktopWindowInitializer {

	String getApplicationTitle();

	String getDefaultEditorID();

	YRCXmlEditorInput getDefaultEditorInput();

	String[] getDefaultSearchViews();

	String getApplicationImageTheme();
}
