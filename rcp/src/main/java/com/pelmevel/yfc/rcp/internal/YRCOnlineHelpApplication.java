/*
 * Keeps one help shell and its Browser per instance. open builds them only when there is none yet
 * or the last shell was disposed; otherwise it reopens the same shell, so the page shown is kept.
 * setOnlineHelpUrl stores the URL for the next build and, while the Browser is alive, loads it at
 * once.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The online help window: one Browser, reused while the window is open.
 */
public class YRCOnlineHelpApplication {

	private String onlineHelpUrl;

	private Shell shell;

	private Browser browser;

	public YRCOnlineHelpApplication(String onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
	}

	/**
	 * Opens the window, or brings the open one forward.
	 */
	public void open() {
		if (shell == null || shell.isDisposed()) {
			shell = new Shell(Display.getDefault());
			shell.setText(YRCPlatformUI.getString("yrc_Online_Help"));
			shell.setLayout(new FillLayout());
			browser = new Browser(shell, SWT.NONE);
			shell.setSize(800, 600);
			// A void URL leaves the new Browser blank until setOnlineHelpUrl is called.
			if (!YRCPlatformUI.isVoid(onlineHelpUrl)) {
				browser.setUrl(onlineHelpUrl);
			}
		}
		shell.open();
	}

	public void setOnlineHelpUrl(String url) {
		onlineHelpUrl = url;
		if (browser != null && !browser.isDisposed()) {
			browser.setUrl(url);
		}
	}
}
