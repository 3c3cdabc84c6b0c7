package com.pelmevel.yfc.rcp;

/**
 * Gets the outcome of adding a web app's cookies to a Browser.
 */
public interface IYRCBrowserHandler {

	void execute(YRCWebAppStatus status);
}
