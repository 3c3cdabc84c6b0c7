package com.pelmevel.yfc.rcp;

import org.w3c.dom.Element;

/**
 * One entry of the user's menu hierarchy.
 */
public class YRCMenu {

	private Element menu;

	public YRCMenu(Element menu) {
		this.menu = menu;
	}

	/**
	 * @return the resource string of MenuDescription
	 */
	public String getDescription() {
		return YRCPlatformUI.getString(menu.getAttribute("MenuDescription"));
	}

	public String getHotKey() {
		return menu.getAttribute("HotKey");
	}

	public String getMenuResourceKey() {
		return menu.getAttribute("MenuResourceKey");
	}

	public String getMenuAction() {
		return menu.getAttribute("MenuAction");
	}
}
