package com.pelmevel.yfc.rcp;

import org.w3c.dom.Element;

/**
 * A YRCEditorInput over an XML element.
 */
public class YRCXmlEditorInput extends YRCEditorInput {

	public YRCXmlEditorInput(Element data, String taskName) {
		super(data, taskName);
	}

	public Element getXml() {
		return (Element) getData();
	}
}
