package example.desktop;

import com.pelmevel.yfc.rcp.YRCDesktopApplication;
import com.pelmevel.yfc.rcp.YRCXmlEditorInput;
import com.pelmevel.yfc.rcp.YRCXmlUtils;

import org.w3c.dom.Element;

/**
 * The example desktop application: its title, default editor and input.
 */
public class ExampleApplication extends YRCDesktopApplication {

	/** The order that the example's editor shows. */
	static final Element ORDER = YRCXmlUtils.createDocument("Order").getDocumentElement();

	static {
		ORDER.setAttribute("OrderNo", "Y100001");
	}

	public String getApplicationTitle() {
		return "Example Desktop";
	}

	public String getDefaultEditorID() {
		return "example.desktop.editor";
	}

	public YRCXmlEditorInput getDefaultEditorInput() {
		return new YRCXmlEditorInput(ORDER, "example.task.summary");
	}
}
