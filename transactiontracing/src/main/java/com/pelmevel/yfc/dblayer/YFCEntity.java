package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One row of a table: its columns, its primary key and the home that read it.
 */
public class YFCEntity {

	private final YFCEntityDBHome home;

	private final String primaryKey;

	private final Map<String, String> columns;

	YFCEntity(YFCEntityDBHome home, String primaryKey, Map<String, String> columns) {
		this.home = home;
		this.primaryKey = primaryKey;
		this.columns = columns;
	}

	public YFCEntityDBHome getDBHomeInstance() {
		return home;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * @param doc
	 *            an empty document, which gets the row as its root
	 * @return an element named by the home's XML name with one attribute per column that is not
	 *         null
	 */
	public YFCElement basicGetXML(YFCDocument doc) {
		Document d = doc.getDocument();
		Element ele = d.createElement(home.getXMLName());
		for (Map.Entry<String, String> column : columns.entrySet()) {
			if (column.getValue() != null) {
				ele.setAttribute(column.getKey(), column.getValue());
			}
		}
		d.appendChild(ele);
		return doc.getDocumentElement();
	}
}
