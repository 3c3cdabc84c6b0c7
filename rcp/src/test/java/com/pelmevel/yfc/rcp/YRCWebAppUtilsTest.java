/*
 * Tests web app login and browser cookie setup against the local server that TestServer starts.
 * Before each test, the Browser's sessions are cleared and a fresh Shell and Browser are opened.
 * Handler callbacks append status strings to statuses. assertLoggedIn pumps the event loop until a
 * status arrives, then checks that it is the only one and that the page title shows the admin
 * login.
 */
package com.pelmevel.yfc.rcp;

import static org.junit.jupiter.api.Assertions.*;

import com.pelmevel.yfc.rcp.internal.*;

import java.util.*;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.*;
import org.w3c.dom.Element;

/** Web apps in a Browser with the session's cookies. */
class YRCWebAppUtilsTest {
	static final String OK = "yrc_WebApp_Integration_Successful", FAILED = "yrc_WebApp_Integration_Failure";
	static final YRCLoginInfo ADMIN = new YRCLoginInfo("admin", "admin123");
	Display display = Display.getDefault();
	Shell shell;
	Browser browser;
	List<String> statuses = new ArrayList<>();

	@BeforeEach
	void open() throws Exception {
		TestServer.start();
		// Clears session cookies left by an earlier test, which would otherwise let the Browser
		// appear logged in already.
		Browser.clearSessions();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		browser = new Browser(shell, 0);
		shell.open();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	void assertLoggedIn() {
		// waitFor dispatches events on this thread, so work posted to the display can run while
		// the test waits; false means 20 s passed with no status.
		assertTrue(TestServer.waitFor(display, () -> !statuses.isEmpty()));
		assertEquals(List.of(OK), statuses);
		assertEquals("WebApp2 - Logged in as admin", browser.evaluate("return document.title"));
	}

	@Test
	void loginToWebAppReturnsCookiesHeadersAndToken() {
		YRCWebAppLoginInfo info = YRCWebAppUtils.loginToWebApp("WA2", ADMIN, new HashMap<>());
		assertEquals(OK, info.getLoginStatus());
		assertTrue(info.getCookies().get("JSESSIONID").matches("JSESSIONID=\\w+; Path=/webapp2"));
		assertEquals(Map.of("WA2PREF", "WA2PREF=compact; Path=/webapp2; secure"), info.getSecureCookies());
		assertEquals("wa2_csrf", info.getCsrfTokenName());
		assertEquals(info.getHeaderFields().get("sc_csrf_token_value"), info.getCsrfTokenValue());
		// A wrong password yields a failure status with no cookies or token, and this failed info
		// replaces the successful one stored for WA2.
		YRCWebAppLoginInfo bad = YRCWebAppUtils.loginToWebApp("WA2", new YRCLoginInfo("admin", "x"), new HashMap<>());
		assertEquals(FAILED, bad.getLoginStatus());
		assertTrue(bad.getCookies().isEmpty() && bad.getSecureCookies().isEmpty());
		assertNull(bad.getCsrfTokenValue());
		assertSame(bad, YRCWebAppManager.getWebAppLoginInfo("WA2"));
	}

	@Test
	void addCookiesSynchronouslyLogsTheBrowserIn() {
		YRCWebAppUtils.loginToWebApp("WA2", ADMIN, new HashMap<>());
		// Once it first fires after 20 s, the runnable sets YRCWebAppUtils.success and re-arms
		// itself every 200 ms until it is cancelled after the call.
		Runnable unblock = new Runnable() { // bounds the method's own waits
			public void run() {
				YRCWebAppUtils.success = true;
				display.timerExec(200, this);
			}
		};
		display.timerExec(20_000, unblock);
		statuses.add(YRCWebAppUtils.addCookiesToBrowserSynchronously("WA2", browser).getStatus());
		// A negative delay cancels the pending runnable, so it stops setting the flag before later
		// tests run.
		display.timerExec(-1, unblock);
		assertLoggedIn();
	}

	@Test
	void addCookiesAsynchronouslyLogsTheBrowserIn() {
		YRCWebAppLoginInfo info = YRCWebAppUtils.loginToWebApp("WA2", ADMIN, null); // no header params
		assertThrows(RuntimeException.class, () -> YRCWebAppUtils.addCookiesToBrowserAsynchronously("WA2", browser, null, s -> {}));
		assertThrows(RuntimeException.class, () -> YRCWebAppUtils.addCookiesToBrowserAsynchronously("WA2", null, info, s -> {}));
		YRCWebAppUtils.addCookiesToBrowserAsynchronously("WA2", browser, info, s -> statuses.add(s.getStatus()));
		assertLoggedIn();
	}

	@Test
	void setupBrowserLogsInWithTheApplicationLogin() throws Exception {
		assertTrue(YRCAuthenticator.login(ADMIN));
		// Stores a failed WA2 login, so the admin page can only appear if setupBrowser logs in
		// again with the application login.
		YRCWebAppManager.addWebAppLoginInfo(new YRCWebAppLoginInfo("WA2", null, null, new HashMap<>(), FAILED, ""));
		YRCWebAppUtils.setupBrowser("WA2", browser, s -> statuses.add(s.getStatus()));
		assertLoggedIn();
		statuses.clear();
		TestServer.config("NONE", "/none"); // its login is refused
		YRCWebAppUtils.setupBrowser("NONE", browser, s -> statuses.add(s.getStatus()));
		// Asserted without waiting, because handleBrowser reports a failed login to the handler
		// before it starts any cookie work.
		assertEquals(List.of(FAILED), statuses);
	}

	@Test
	void urlsAreFormedAsDescribed() {
		Element config = TestServer.config("URL", "/ctx");
		config.setAttribute("NoUILoginURL", "/in");
		assertEquals("http://localhost:" + TestServer.port + "/ctx/in", YRCWebAppUtils.formNoUILoginURL(config));
		config.removeAttribute("PortNumber");
		config.removeAttribute("NoUILoginURL");
		assertEquals("http://localhost/ctx", YRCWebAppUtils.formNoUILoginURL(config));
		YRCWebAppLoginInfo info = new YRCWebAppLoginInfo("URL", null, null,
				new HashMap<>(Map.of(YRCWebAppLoginInfo.CSRF_TOKEN_NAME, "n", YRCWebAppLoginInfo.CSRF_TOKEN_VALUE, "v 1")), OK, "");
		// The CSRF name and value are appended unencoded, after ? or & depending on whether the
		// URL already has a query; with a name but no value, the URL is left unchanged.
		assertEquals("a?n=v 1", YRCWebAppUtils.appendCsrfParamToUrl("a", info));
		assertEquals("a?x=1&n=v 1", YRCWebAppUtils.appendCsrfParamToUrl("a?x=1", info));
		info = new YRCWebAppLoginInfo("URL", null, null, new HashMap<>(Map.of(YRCWebAppLoginInfo.CSRF_TOKEN_NAME, "n")), OK, "");
		assertEquals("a", YRCWebAppUtils.appendCsrfParamToUrl("a", info));
	}
}
