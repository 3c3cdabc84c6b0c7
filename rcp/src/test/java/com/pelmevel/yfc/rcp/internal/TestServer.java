package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCXmlUtils;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

import stubs.appserver.AppServerStub;

/** Starts the stand-in server once per JVM and points the DEFAULT and WA2 configs at it. */
public class TestServer {
	public static int port;

	public static synchronized int start() throws IOException {
		if (port == 0) {
			port = AppServerStub.start(0).getLocalPort();
			config("DEFAULT", "/yrc");
			config("WA2", "/webapp2");
		}
		return port;
	}

	public static Element config(String name, String context) {
		Element e = YRCXmlUtils.createDocument("WebApp").getDocumentElement();
		e.setAttribute("Protocol", "http");
		e.setAttribute("BaseUrl", "localhost");
		e.setAttribute("PortNumber", String.valueOf(port));
		e.setAttribute("WebAppContext", context);
		e.setAttribute("NoUILoginURL", "/noUILogin");
		YRCWebAppManager.configs.put(name, e);
		return e;
	}

	/** Runs the event loop until the condition holds, for at most 20 s. */
	public static boolean waitFor(Display d, BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			if (!d.readAndDispatch()) {
				d.timerExec(100, () -> {});
				d.sleep();
			}
		return done.getAsBoolean();
	}
}
