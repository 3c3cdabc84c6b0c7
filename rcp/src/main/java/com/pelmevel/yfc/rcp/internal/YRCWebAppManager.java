package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.IYRCBrowserHandler;
import com.pelmevel.yfc.rcp.YRCWebAppLoginInfo;
import com.pelmevel.yfc.rcp.YRCWebAppStatus;
import com.pelmevel.yfc.rcp.YRCWebAppUtils;
import com.pelmevel.yfc.rcp.YRCXmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.w3c.dom.Element;

/**
 * The web apps that plug-ins contribute through com.pelmevel.yfc.rcp.YRCWebApps, and the login
 * of each.
 */
public class YRCWebAppManager {

	private static final String[] CONFIG_ATTRIBUTES = { "Protocol", "BaseUrl", "PortNumber", "WebAppContext", "NoUILoginURL" };

	static Map<String, Element> configs = new HashMap<String, Element>();

	private static Map<String, YRCWebAppLoginInfo> loginInfos = new HashMap<String, YRCWebAppLoginInfo>();

	/**
	 * Reads every contributed web app config.
	 */
	public static void loadExtensionAndInit() {
		for (IConfigurationElement webApp : Platform.getExtensionRegistry().getConfigurationElementsFor("com.pelmevel.yfc.rcp.YRCWebApps")) {
			Element config = YRCXmlUtils.createDocument("WebApp").getDocumentElement();
			for (String name : CONFIG_ATTRIBUTES) {
				if (webApp.getAttribute(name) != null) {
					config.setAttribute(name, webApp.getAttribute(name));
				}
			}
			configs.put(webApp.getAttribute("name"), config);
		}
	}

	public static Element getWebAppConfigElement(String name) {
		return configs.get(name);
	}

	public static void addWebAppLoginInfo(YRCWebAppLoginInfo info) {
		loginInfos.put(info.getConfigName(), info);
	}

	public static YRCWebAppLoginInfo getWebAppLoginInfo(String name) {
		return loginInfos.get(name);
	}

	/**
	 * Puts the application login's token id among the header fields of the DEFAULT login.
	 */
	public static void populateTokenID() {
		YRCWebAppLoginInfo info = loginInfos.get("DEFAULT");
		if (info != null && YRCHttpContext.getTokenId() != null) {
			info.getHeaderFields().put("yrc_tokenID", YRCHttpContext.getTokenId());
		}
	}

	/**
	 * @return the script that sets the web app's stored cookies in the page
	 */
	public static String getCookieScript(String name) {
		YRCWebAppLoginInfo info = loginInfos.get(name);
		StringBuilder script = new StringBuilder();
		if (info != null) {
			for (String cookie : info.getCookies().values()) {
				script.append("document.cookie='").append(cookie.replace("\\", "\\\\").replace("'", "\\'")).append("';");
			}
		}
		return script.toString();
	}

	/**
	 * @return a page that sends the browser on to the URL
	 */
	public static String getCookieHTML(String name, String url) {
		return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body></body></html>";
	}

	/**
	 * Logs in to the web app with the application's login when it has no successful login yet,
	 * then adds its cookies to the browser.
	 */
	public static void handleBrowser(String name, Browser browser, IYRCBrowserHandler handler) {
		YRCWebAppLoginInfo info = loginInfos.get(name);
		if (!isLoggedIn(info) && YRCAuthenticator.getApplicationLoginInfo() != null) {
			info = YRCAuthenticator.noUILogin(name, YRCAuthenticator.getApplicationLoginInfo(), new HashMap<String, String>());
		}
		if (!isLoggedIn(info)) {
			handler.execute(new YRCWebAppStatus("yrc_WebApp_Integration_Failure"));
			return;
		}
		YRCWebAppUtils.addCookiesToBrowserAsynchronously(name, browser, info, handler);
	}

	private static boolean isLoggedIn(YRCWebAppLoginInfo info) {
		return info != null && "yrc_WebApp_Integration_Successful".equals(info.getLoginStatus());
	}
}
