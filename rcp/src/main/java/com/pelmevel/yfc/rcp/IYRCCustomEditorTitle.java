package com.pelmevel.yfc.rcp;

import org.eclipse.ui.IEditorInput;

/**
 * Contributed through com.pelmevel.yfc.rcp.YRCCustomEditorTitle: names an editor's tab.
 */
public interface IYRCCustomEditorTitle {

	String getCustomEditorTitle(IEditorInput input);
}
