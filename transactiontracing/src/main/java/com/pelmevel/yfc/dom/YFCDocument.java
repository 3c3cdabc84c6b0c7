package com.pelmevel.yfc.dom;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A thin wrapper over an org.w3c.dom.Document.
 */
public class YFCDocument {

	private final Document doc;

	private YFCDocument(Document doc) {
		this.doc = doc;
	}

	public static YFCDocument parse(InputStream in) throws Exception {
		return new YFCDocument(builder().parse(in));
	}

	/**
	 * @return an empty document
	 */
	public static YFCDocument createDocument() {
		return new YFCDocument(builder().newDocument());
	}

	/**
	 * @return a document with an empty root element of the given name
	 */
	public static YFCDocument createDocument(String rootName) {
		YFCDocument d = createDocument();
		d.doc.appendChild(d.doc.createElement(rootName));
		return d;
	}

	public static YFCDocument getDocumentFor(Document doc) {
		return new YFCDocument(doc);
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * @return the root element, or null when there is none
	 */
	public YFCElement getDocumentElement() {
		Element root = doc.getDocumentElement();
		return root == null ? null : new YFCElement(root);
	}

	/**
	 * @return a copy of the element owned by this document, not yet appended
	 */
	public YFCElement importNode(YFCElement ele, boolean deep) {
		return new YFCElement((Element) doc.importNode(ele.element, deep));
	}

	public String getString() {
		return toString(doc);
	}

	private static DocumentBuilder builder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the node indented, without the XML declaration and without the text nodes of white
	 * space only, which the indenting would otherwise print as blank lines.
	 */
	static String toString(Node node) {
		Node copy = node.cloneNode(true);
		strip(copy);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(copy), new StreamResult(w));
			return w.toString().trim();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void strip(Node node) {
		for (Node n = node.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank()) {
				node.removeChild(n);
			} else {
				strip(n);
			}
		}
	}
}
