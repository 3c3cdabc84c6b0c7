/*
 * Logs in to a configured web application without a UI, and puts its session cookies into an SWT
 * Browser, either by blocking the caller while pumping display events or through a handler
 * callback. Both cookie paths work the same way. They load the no-UI login URL, run the web app's
 * cookie script when that load completes, then render cookie HTML. Integration ends at the next
 * completed load whose URL contains the login URL. Both paths share the static success flag and
 * reset it when they start.
 */
package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCAuthenticator;
import com.pelmevel.yfc.rcp.internal.YRCUIContext;
import com.pelmevel.yfc.rcp.internal.YRCWebAppManager;

import java.util.HashMap;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class YRCWebAppUtils {


/**
 * Hands the browser and handler to the web app manager for the named configuration.
 */
public static void setupBrowser(String configName,Browser browser,IYRCBrowserHandler handler){
	YRCWebAppManager.handleBrowser(configName, browser,handler);
}

/**
 * The returned login info is what addCookiesToBrowserAsynchronously requires to be non-null.
 */
public static YRCWebAppLoginInfo loginToWebApp(String configName,YRCLoginInfo loginInfo,HashMap<String, String> headerParams){
	
	return YRCAuthenticator.noUILogin(configName, loginInfo,headerParams);
	
}

 static boolean success=false;
public static YRCWebAppStatus addCookiesToBrowserSynchronously(String webAppconfigName,Browser browser){
		// Reset so that a true left by an earlier call does not end the first wait loop at once.
		success = false;
		browser.addProgressListener(new ProgressListener() {
			public void completed(ProgressEvent event) {
				// The listener removes itself, so later loads such as the cookie HTML do not set
				// success early.
				browser.removeProgressListener(this);
				success=true;
			}
			public void changed(ProgressEvent event) {
			}
		});
		Element webAppConfigElement = YRCWebAppManager.getWebAppConfigElement(webAppconfigName);
		
		String noUILoginURL = formNoUILoginURL(webAppConfigElement);
		
		browser.setUrl(noUILoginURL+"?yfsDummyHTMLRequired=Y");
		
		Display display = Display.getDefault();
		
	
		// readAndDispatch lets the browser's completed event run on this same thread, and sleep
		// idles it when no events are pending. The method returns only after a listener sets
		// success.
		while(!success){//keep dispatching UI events until the page has finished loading
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		// success is reused here and now holds whether the cookie script executed.
		success = browser.execute(YRCWebAppManager.getCookieScript(webAppconfigName));
		
		if(success){
			String html = YRCWebAppManager.getCookieHTML(webAppconfigName, noUILoginURL);
			success=browser.setText(html);
			
			if(!success)
				return new YRCWebAppStatus("yrc_WebApp_Integration_Failure");//Indicates execute failed
			// Cleared again so that the second loop waits for the cookie page rather than passing
			// straight through.
			success=false;
			
			ProgressListener progressListenerHTML = new ProgressListener() {

				public void completed(ProgressEvent event) {
					String url = browser.getUrl();
					// A completed load whose URL does not contain the login URL is ignored, and
					// the listener stays attached.
					if(url!=null&&url.indexOf(noUILoginURL)>-1){
						browser.removeProgressListener(this);
						success=true;
					}
				}

				public void changed(ProgressEvent event) {
				}

			};
			
			browser.addProgressListener(progressListenerHTML);
			
			while(!success){//keep dispatching UI events until the cookie page has finished loading
				if (!display.readAndDispatch())
					display.sleep();
			}
			
			
			
			
			return new YRCWebAppStatus("yrc_WebApp_Integration_Successful");//indicates execute successful
		}
		else
			return new YRCWebAppStatus("yrc_WebApp_Integration_Failure");//Indicates execute failed
		
}


/**
 * With base B, context C and path P the result is B+C+P; no separator is inserted between the
 * parts.
 */
public static String formNoUILoginURL(Element webAppConfigElement){
	String url = YRCUIContext.getBaseURL(webAppConfigElement);
	url = url + webAppConfigElement.getAttribute("WebAppContext")+
					webAppConfigElement.getAttribute("NoUILoginURL");
	return url;
	
}


/**
 * Returns as soon as the first load starts. The outcome reaches the caller only through
 * handler.execute, with either a failure or a success status.
 */
public static void addCookiesToBrowserAsynchronously(final String webAppConfigName,final Browser browser,final YRCWebAppLoginInfo webAppLoginInfo,final IYRCBrowserHandler handler){
		if (webAppLoginInfo == null)
			throw new RuntimeException("Add Cookies after Login.");	
		if (browser == null)
			throw new RuntimeException("Instantiate Browser before adding cookies");
		success=false;
		
		final Element webAppConfigElement = YRCWebAppManager.getWebAppConfigElement(webAppConfigName);
		
		ProgressListener progressListenerJS = new ProgressListener() {
			public void completed(ProgressEvent event) {
				browser.removeProgressListener(this);
				boolean flag = false;
				//invoke javascript
				if(webAppLoginInfo.getCookies()!=null)//if null there is no point in executing
					flag = browser.execute(YRCWebAppManager.getCookieScript(webAppConfigName));
				
				if(!flag){
					handler.execute(new YRCWebAppStatus("yrc_WebApp_Integration_Failure"));//Indicates execute failed
				}
				else{
					final String noUILoginURL = formNoUILoginURL(webAppConfigElement);
					String html = YRCWebAppManager.getCookieHTML(webAppConfigName, noUILoginURL);
					flag=browser.setText(html);
					
					if(!flag){
						handler.execute(new YRCWebAppStatus("yrc_WebApp_Integration_Failure"));//Indicates execute failed
					}
					else{
						
						//add an HTML Progress Listener waiting for the page to load. Once the page loaded Integration is completed and application can continue..
						ProgressListener progressListenerHTML = new ProgressListener() {

							public void completed(ProgressEvent event) {
								String url = browser.getUrl();
								if(url!=null&&url.indexOf(noUILoginURL)>-1){
									browser.removeProgressListener(this);
									success=true;
									handler.execute(new YRCWebAppStatus("yrc_WebApp_Integration_Successful"));//indicates execute successful
								}
							}

							public void changed(ProgressEvent event) {
							}

						};
						browser.addProgressListener(progressListenerHTML);	
						
						
					}
					
				}
			}

			public void changed(ProgressEvent event) {
			}

		};
		
		// The listener is registered before setUrl, so the completion of this load is not missed.
		browser.addProgressListener(progressListenerJS);
		String url =formNoUILoginURL(webAppConfigElement);
		browser.setUrl(url +"?yfsDummyHTMLRequired=Y");
		
		
	}


/**
 * With token name n and value v, "p" becomes "p?n=v" and "p?a=1" becomes "p?a=1&n=v". If either
 * token is void, the URL is returned unchanged. The name and value are appended as they are,
 * without encoding.
 */
public static String appendCsrfParamToUrl(String url, YRCWebAppLoginInfo info) {
	if(YRCPlatformUI.isVoid(info.getCsrfTokenName()) || YRCPlatformUI.isVoid(info.getCsrfTokenValue()))
		return url;
	if(url.contains("?"))
		return url + "&" + info.getCsrfTokenName() + "=" + info.getCsrfTokenValue();
	else
		return url + "?" + info.getCsrfTokenName() + "=" + info.getCsrfTokenValue();
}

}
