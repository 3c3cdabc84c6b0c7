package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCXmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Holds what was loaded for the logged-in user and the application's settings.
 */
public class YRCUIInitializer {

	private static YRCUIInitializer instance = new YRCUIInitializer();

	private String applicationTitle;

	private Element menuHierarchy;

	public static YRCUIInitializer getInstance() {
		return instance;
	}

	/**
	 * Loads the user's locale and menu hierarchy from the application server.
	 */
	public void loadUserData() {
		try {
			try (InputStream in = YRCUIContext.openServerURL("/userData")) {
				Element user = YRCXmlUtils.parse(in).getDocumentElement();
				YRCUser.setUser(user);
				menuHierarchy = YRCXmlUtils.getFirstChildElement(user);
			}
		} catch (Exception e) {
			YRCPlatformUI.trace("Loading the user's data failed", e);
		}
	}

	public String getApplicationTitle() {
		return applicationTitle;
	}

	public void setApplicationTitle(String applicationTitle) {
		this.applicationTitle = applicationTitle;
	}

	public Element getMenuHierarchyForUser() {
		return menuHierarchy;
	}

	/**
	 * @return the id of the running Eclipse application
	 */
	public String getApplicationId() {
		return System.getProperty("eclipse.application");
	}

	/**
	 * @return the setting yrc.module.id, else the application id
	 */
	public String getModuleId() {
		return System.getProperty("yrc.module.id", getApplicationId());
	}
}
