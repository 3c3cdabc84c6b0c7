package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Element;

/**
 * URLs of the application server.
 */
public class YRCUIContext {

	/**
	 * @return Protocol://BaseUrl, with :PortNumber when the config has one
	 */
	public static String getBaseURL(Element config) {
		String url = config.getAttribute("Protocol") + "://" + config.getAttribute("BaseUrl");
		if (!YRCPlatformUI.isVoid(config.getAttribute("PortNumber"))) {
			url = url + ":" + config.getAttribute("PortNumber");
		}
		return url;
	}

	/**
	 * @return the URL of a path in the web app context of the application's (DEFAULT) server config
	 */
	public static String getServerURL(String path) {
		Element config = YRCWebAppManager.getWebAppConfigElement("DEFAULT");
		return getBaseURL(config) + config.getAttribute("WebAppContext") + path;
	}

	/**
	 * @return the answer of the application server to a GET of the path, sent with the session
	 */
	public static InputStream openServerURL(String path) throws IOException {
		URLConnection connection = new URL(getServerURL(path)).openConnection();
		YRCHttpContext.setupURLConnection(connection);
		return connection.getInputStream();
	}

	public static String getContextSensitiveHelpURL() {
		return getServerURL("/help");
	}
}
