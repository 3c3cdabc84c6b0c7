package com.pelmevel.yfc.rcp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public class YRCXmlUtils {

	/**
	 * @return a new document whose root element has the given name
	 */
	public static Document createDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Document parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * @return true when the attribute is Y or true
	 */
	public static boolean getBooleanAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	public static Element getFirstChildElement(Element element) {
		Iterator<Element> itr = getChildren(element);
		return itr.hasNext() ? itr.next() : null;
	}

	/**
	 * @return the child elements, in document order
	 */
	public static Iterator<Element> getChildren(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add((Element) n);
			}
		}
		return children.iterator();
	}
}
