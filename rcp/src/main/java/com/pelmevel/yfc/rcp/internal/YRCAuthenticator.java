/*
 * Logs in with a user id and password by posting them as a form to a login URL taken from a web
 * app config, and also through an embedded browser page. login uses the DEFAULT config and keeps
 * the info after success. noUILogin records each web app outcome, success or not, with
 * YRCWebAppManager. browserLogin runs its own event loop until the dialog closes, and success is
 * judged from the cookies the page leaves.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCLoginInfo;
import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCWebAppLoginInfo;
import com.pelmevel.yfc.rcp.YRCWebAppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Logs in to the application server and to web apps.
 */
public class YRCAuthenticator {

	/**
	 * Set only by a successful login, so it stays null until then and after a failed login.
	 */
	private static YRCLoginInfo applicationLoginInfo;

	/**
	 * The connection login of the application; a successful one goes to YRCHttpContext.handleLogin.
	 */
	public static boolean login(YRCLoginInfo loginInfo) throws IOException {
		// The application login sends no extra headers.
		HttpURLConnection connection = post(YRCWebAppManager.getWebAppConfigElement("DEFAULT"), loginInfo, new HashMap<String, String>());
		// Any status other than 200 counts as a failed login; an IOException reaches the caller
		// instead.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		YRCHttpContext.handleLogin(connection);
		applicationLoginInfo = loginInfo;
		return true;
	}

	static YRCLoginInfo getApplicationLoginInfo() {
		return applicationLoginInfo;
	}

	/**
	 * Logs in to the web app of the config and registers the outcome.
	 */
	public static YRCWebAppLoginInfo noUILogin(String configName, YRCLoginInfo loginInfo, HashMap<String, String> headerParams) {
		HashMap<String, String> cookies = new HashMap<String, String>();
		HashMap<String, String> secureCookies = new HashMap<String, String>();
		HashMap<String, String> headers = new HashMap<String, String>();
		// The status is a resource key and stays at failure unless the server answers 200.
		String status = "yrc_WebApp_Integration_Failure";
		String message = "";
		try {
			// The message is the server's response message, or the exception's message when the
			// request fails.
			HttpURLConnection connection = post(YRCWebAppManager.getWebAppConfigElement(configName), loginInfo, headerParams);
			message = connection.getResponseMessage();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				YRCHttpContext.populateCookiesAndHeaders(connection, cookies, secureCookies, headers);
				status = "yrc_WebApp_Integration_Successful";
			}
		} catch (IOException e) {
			message = e.getMessage();
		}
		// Registered even on failure, with empty cookie and header maps.
		YRCWebAppLoginInfo info = new YRCWebAppLoginInfo(configName, cookies, secureCookies, headers, status, message);
		YRCWebAppManager.addWebAppLoginInfo(info);
		return info;
	}

	/**
	 * Opening the connection sends nothing; the request goes out when the body is written and the
	 * response is read.
	 */
	private static HttpURLConnection post(org.w3c.dom.Element config, YRCLoginInfo loginInfo, Map<String, String> headerParams) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(YRCWebAppUtils.formNoUILoginURL(config)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (headerParams != null) {
			for (Map.Entry<String, String> header : headerParams.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// The body stream is closed before the caller reads the response code.
		try (OutputStream out = connection.getOutputStream()) {
			// Both values are URL encoded as UTF-8, so a user id "a b" is sent as UserId=a+b.
			out.write(("UserId=" + URLEncoder.encode(loginInfo.getUserId(), StandardCharsets.UTF_8) + "&Password="
					+ URLEncoder.encode(loginInfo.getPassword(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	/**
	 * Shows the server's login page until a login succeeds; each page's session or error cookie goes
	 * to YRCHttpContext.handleBrowserLogin.
	 * 
	 * @return false when the user closed the dialog
	 */
	public static boolean browserLogin(Display display) {
		// The same URL is used to read the cookies, so they must be set for that URL.
		String url = YRCUIContext.getServerURL("/login");
		Shell shell = new Shell(display);
		shell.setText(YRCPlatformUI.getString("yrc_Login_Title"));
		shell.setLayout(new GridLayout());
		Label error = new Label(shell, SWT.WRAP);
		error.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Browser browser = new Browser(shell, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				// Checked after every page load; a session cookie wins over an error cookie when
				// both are set.
				String session = Browser.getCookie("JSESSIONID", url);
				String loginError = Browser.getCookie("LOGINERROR", url);
				if (!YRCPlatformUI.isVoid(session)) {
					YRCHttpContext.handleBrowserLogin("JSESSIONID=" + session);
				} else if (!YRCPlatformUI.isVoid(loginError)) {
					YRCHttpContext.handleBrowserLogin("LOGINERROR=" + loginError);
					error.setText(YRCHttpContext.getBrowserLoginErrorMessage());
					shell.layout(true);
				}
				// Closing the shell disposes it, which ends the loop below.
				if (YRCHttpContext.isBrowserLoginSuccess()) {
					shell.close();
				}
			}
		});
		browser.setUrl(url);
		shell.setSize(640, 480);
		shell.open();
		// Keeps the dialog modal in practice: events are dispatched here until the shell is
		// disposed, either by a successful login or by the user.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// When the user closes the dialog first, the result is whatever the last cookie check
		// left.
		return YRCHttpContext.isBrowserLoginSuccess();
	}
}
