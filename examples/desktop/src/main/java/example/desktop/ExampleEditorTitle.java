package example.desktop;

import com.pelmevel.yfc.rcp.IYRCCustomEditorTitle;
import com.pelmevel.yfc.rcp.YRCXmlEditorInput;

import org.eclipse.ui.IEditorInput;

/**
 * Names the example editor's tab after its order.
 */
public class ExampleEditorTitle implements IYRCCustomEditorTitle {

	public String getCustomEditorTitle(IEditorInput input) {
		return "Order " + ((YRCXmlEditorInput) input).getXml().getAttribute("OrderNo");
	}
}
