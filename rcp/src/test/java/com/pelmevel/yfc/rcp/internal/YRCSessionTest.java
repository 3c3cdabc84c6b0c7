/*
 * Tests the client's session handling against a local test server that is started once for the
 * class: a login over a plain connection, a browser login through an SWT Browser, and parsing of
 * the cookie string a browser login leaves behind. It then checks that later connections carry the
 * session until logout, and how the user's home action is picked from the menu hierarchy. Session,
 * user and home-menu state in YRCHttpContext, YRCUser and YRCUserMenu is static and survives
 * between tests, so tests clear it with logoutHelper or setUserHomeResourceKey(null) before
 * relying on it.
 */
package com.pelmevel.yfc.rcp.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.pelmevel.yfc.rcp.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.w3c.dom.Element;

/** Login, the session on later connections, the home action. */
class YRCSessionTest {

	@BeforeAll
	static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Returns the status of a GET to /userData after YRCHttpContext has added its session data to
	 * the connection: 200 while logged in and 401 once logged out.
	 */
	static int userData() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(YRCUIContext.getServerURL("/userData")).openConnection();
		YRCHttpContext.setupURLConnection(c);
		return c.getResponseCode();
	}

	@Test
	void connectionLoginKeepsSessionTokenAndDefaultLoginInfo() throws Exception {
		assertTrue(YRCAuthenticator.login(new YRCLoginInfo("admin", "admin123")));
		String id = YRCHttpContext.getJsessionId(), token = YRCHttpContext.getTokenId();
		// The cookie map keeps the whole cookie, starting with the JSESSIONID pair and followed by
		// its attributes.
		assertTrue(YRCHttpContext.cookieMap.get("JSESSIONID").startsWith("JSESSIONID=" + id + ";"));
		// A connection login also fills the DEFAULT web-app login info with the CSRF token name, a
		// 32-character token value and the yrc_tokenID header.
		YRCWebAppLoginInfo info = YRCWebAppManager.getWebAppLoginInfo("DEFAULT");
		assertEquals("yrc_csrf", info.getCsrfTokenName());
		assertEquals(32, info.getCsrfTokenValue().length());
		assertEquals(token, info.getHeaderFields().get("yrc_tokenID"));
		// a refused login leaves the session alone
		assertFalse(YRCAuthenticator.login(new YRCLoginInfo("admin", "wrong")));
		assertEquals(id, YRCHttpContext.getJsessionId());
		assertEquals(token, YRCHttpContext.getTokenId());
	}

	@Test
	void browserLoginShowsServerErrorThenLogsIn() throws Exception {
		// Browser sessions and the client session are both cleared so the browser has to show its
		// login page.
		Display d = Display.getDefault();
		Browser.clearSessions();
		YRCHttpContext.logoutHelper();
		YRCHttpContext.setBrowserLoginCalled(false);
		YRCUser.setUser(YRCXmlUtils.createDocument("User").getDocumentElement());
		String[] shown = new String[1];
		// After 20 seconds the timer closes the login shell, so browserLogin returns instead of
		// waiting forever.
		long end = System.currentTimeMillis() + 20_000;
		// The timer runs on the UI thread while browserLogin is running, and re-arms itself each
		// time it finds a shell whose two children are a label and a Browser; step 0 submits a
		// wrong password, and step 1 waits for the label to show the error, records it, then
		// submits the right password.
		d.timerExec(100, new Runnable() {
			int step;

			public void run() {
				for (Shell s : d.getShells())
					if (s.getChildren().length == 2 && s.getChildren()[1] instanceof Browser b) {
						String text = ((Label) s.getChildren()[0]).getText();
						if (System.currentTimeMillis() > end)
							s.close();
						else if (step == 0 && submit(b, "bad"))
							step = 1;
						else if (step == 1 && !text.isEmpty() && submit(b, "csr123")) {
							shown[0] = text;
							step = 2;
						}
						d.timerExec(100, this);
					}
			}
		});
		assertTrue(YRCAuthenticator.browserLogin(d));
		// The label shows a readable message, while the error document keeps the detail from the
		// LOGINERROR cookie.
		assertEquals("Invalid user id or password.", shown[0]);
		assertEquals("Password_does_not_match_for_csr", YRCHttpContext.getErrorDoc().getDocumentElement().getAttribute("LoginErrorDetail"));
		YRCUIInitializer.getInstance().loadUserData(); // through the browser's session
		assertEquals("fr_FR", YRCUser.getUserLocale().getLocaleCode());
	}

	static boolean submit(Browser b, String password) {
		// Browser.execute returns false when the script could not run, for example before the page
		// has loaded, so the caller's step stays the same and is retried on the next tick.
		return b.execute("var f=document.forms[0];f.UserId.value='csr';f.Password.value='" + password + "';f.submit();");
	}

	@Test
	void handleBrowserLoginParsesErrorCookieAndSession() {
		YRCHttpContext.logoutHelper();
		// "LOGINERROR=Bad:::why" splits at ":::" into the message "Bad" and the detail "why", and
		// both go onto the error document.
		assertFalse(YRCHttpContext.handleBrowserLogin("LOGINERROR=Bad:::why"));
		assertEquals("Bad", YRCHttpContext.getBrowserLoginErrorMessage());
		assertEquals("why", YRCHttpContext.getErrorDoc().getDocumentElement().getAttribute("LoginErrorDetail"));
		assertEquals("Bad", YRCHttpContext.getErrorDoc().getDocumentElement().getAttribute("message"));
		assertFalse(YRCHttpContext.handleBrowserLogin("LOGINERROR=Plain"));
		assertEquals("Plain", YRCHttpContext.getBrowserLoginErrorMessage());
		// A value without ":::" sets only the message, and the detail from the previous call
		// stays.
		assertEquals("why", YRCHttpContext.getErrorDoc().getDocumentElement().getAttribute("LoginErrorDetail"));
		assertFalse(YRCHttpContext.handleBrowserLogin("LOGINERROR="));
		// An empty LOGINERROR value falls back to the message "The login failed.".
		assertEquals("The login failed.", YRCHttpContext.getBrowserLoginErrorMessage());
		assertFalse(YRCHttpContext.isBrowserLoginSuccess());
		// A JSESSIONID among other cookies counts as a successful login, and only that pair is
		// stored, without a=1.
		assertTrue(YRCHttpContext.handleBrowserLogin("a=1; JSESSIONID=xyz"));
		assertEquals("JSESSIONID=xyz", YRCHttpContext.cookieMap.get("JSESSIONID"));
		assertTrue(YRCHttpContext.isBrowserLoginSuccess());
	}

	@Test
	void laterConnectionsCarrySessionUntilLogout() throws Exception {
		assertTrue(YRCAuthenticator.login(new YRCLoginInfo("csr", "csr123")));
		assertEquals(200, userData());
		YRCUIInitializer.getInstance().loadUserData();
		assertEquals("fr FR", YRCUser.getUserLocale().getLanguage() + " " + YRCUser.getUserLocale().getCountry());
		// The menu hierarchy's first child is the top menu, and its own first child is the first
		// entry checked here.
		Element menu = YRCXmlUtils.getFirstChildElement(YRCUIInitializer.getInstance().getMenuHierarchyForUser());
		assertEquals("Customer_Menu", YRCXmlUtils.getFirstChildElement(menu).getAttribute("MenuResourceKey"));
		YRCHttpContext.logoutHelper();
		assertEquals(401, userData());
	}

	/**
	 * Logs in, loads the user data, and has a new workbench advisor set the home action from the
	 * first element of the user's menu hierarchy, then returns the home resource key and the
	 * action id.
	 */
	static List<String> home(String user, String password) throws Exception {
		assertTrue(YRCAuthenticator.login(new YRCLoginInfo(user, password)));
		YRCUIInitializer.getInstance().loadUserData();
		new YRCDesktopWorkbenchAdvisor(new YRCDesktopApplication())
				.setUserHomeActionId(YRCXmlUtils.getFirstChildElement(YRCUIInitializer.getInstance().getMenuHierarchyForUser()));
		return List.of(YRCUserMenu.getUserHomeResourceKey(), YRCUserMenu.getUserHomeActionId());
	}

	@Test
	void homeActionIsFirstActionableEntryOnceTheLevelIsOne() throws Exception {
		// Clears any home left by an earlier test so that admin's menu decides it.
		YRCUserMenu.setUserHomeResourceKey(null);
		// the first list walked ends level 0, so admin's home is the help entry
		List<String> help = List.of("Help_Online_Library", YRCOnlineHelpAction.class.getName());
		assertEquals(help, home("admin", "admin123"));
		assertEquals(help, home("csr", "csr123")); // a home already set is kept
		// Cleared again so that csr's own menu picks the home.
		YRCUserMenu.setUserHomeResourceKey(null);
		// entries under an inactive menu are still candidates
		assertEquals(List.of("Reports_Daily_Report", "example.desktop.OpenTaskAction"), home("csr", "csr123"));
	}
}
