package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A wrapper over an org.w3c.dom.Element.
 */
public class YFCElement {

	final Element element;

	YFCElement(Element element) {
		this.element = element;
	}

	/**
	 * @return the first child element of the given name, or null
	 */
	public YFCElement getChildElement(String name) {
		YFCIterable<YFCElement> itr = getChildren(name);
		return itr.hasNext() ? itr.next() : null;
	}

	/**
	 * @return the child elements of the given name, in document order
	 */
	public YFCIterable<YFCElement> getChildren(String name) {
		List<YFCElement> children = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				children.add(new YFCElement((Element) n));
			}
		}
		return new YFCIterable<>(children);
	}

	/**
	 * @return the attribute's value, or null when it is not set
	 */
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * @return the attribute as a number, 0 when it is not set
	 */
	public int getIntAttribute(String name) {
		String value = getAttribute(name);
		return YFCCommon.isVoid(value) ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * Sets the attribute; a null value leaves it unset.
	 */
	public void setAttribute(String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	public void setAttribute(String name, int value) {
		element.setAttribute(name, String.valueOf(value));
	}

	public void setDateTimeAttribute(String name, YTimestamp value) {
		setAttribute(name, value.getString());
	}

	/**
	 * @return a new element of the given name appended to this one
	 */
	public YFCElement createChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return new YFCElement(child);
	}

	/**
	 * Appends an element of this element's document.
	 */
	public void appendChild(YFCElement child) {
		element.appendChild(child.element);
	}

	/**
	 * @return a deep copy of the element owned by this element's document, not yet appended
	 */
	public YFCElement importNode(YFCElement ele) {
		return new YFCElement((Element) element.getOwnerDocument().importNode(ele.element, true));
	}

	/**
	 * Replaces the content of this element with the text.
	 */
	public void setNodeValue(String value) {
		element.setTextContent(value);
	}

	public String getString() {
		return YFCDocument.toString(element);
	}
}
