/*
 * Keeps one process-wide HTTP session in static fields and applies it to outgoing connections.
 * handleLogin reads a login response's headers into cookieMap and headersMap, registers them with
 * YRCWebAppManager and extracts the JSESSIONID value. handleBrowserLogin instead parses a browser
 * cookie string and records either the session cookie or an error message. setupURLConnection
 * replays the stored cookies and CSRF header on each connection, so it carries a session only
 * after a login path has filled the maps.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCWebAppLoginInfo;
import com.pelmevel.yfc.rcp.YRCXmlUtils;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Helper class to handle HTTP connections
 */
public class YRCHttpContext {

  /**
   * Every member is static, so no instance is ever needed.
   */
  private YRCHttpContext() {

  }

  private static final String KEY_LOGIN_ERROR = "LOGINERROR";

  private static boolean browserLoginCalled = false;

  private static String browserLoginErrorMessage;
  
  private static  String jsessionId = null;
  
  private static  String tokenId = null;

  private static final String ATTR_TOKEN_ID = "yrc_tokenID";
  
  /**
   * Keyed by cookie name; each value is the whole Set-Cookie header text, attributes included, and
   * setupURLConnection sends it back unchanged.
   */
  static HashMap<String, String> cookieMap = new HashMap<String, String>();

  /**
   * Holds response headers other than cookies and yrc_tokenID, keyed by header name; setCSRFToken
   * reads the CSRF name and value from here.
   */
  static HashMap<String, String> headersMap = new HashMap<String, String>();
  
  /**
   * Set only when a browser login error carries the ':::' separator; a later successful login
   * leaves it as it was.
   */
  private static Document errorDoc;


  
  static void handleLogin(URLConnection connection) {
	  HashMap<String,String> secureCookieMap = new HashMap<String, String>();
	populateCookiesAndHeaders(connection, cookieMap,secureCookieMap, headersMap);
	YRCWebAppLoginInfo webAppLoginInfo = new YRCWebAppLoginInfo("DEFAULT",cookieMap,secureCookieMap,headersMap,"yrc_WebApp_Integration_Successful","");
	YRCWebAppManager.addWebAppLoginInfo(webAppLoginInfo);
	jsessionId=getJsessionId(cookieMap, secureCookieMap);
	YRCWebAppManager.populateTokenID();
	YRCPlatformUI.trace("handleLogin for eclipse app login completed.");
  }

 
   private static String getJsessionId(HashMap<String, String> cookieMap,
		HashMap<String, String> secureCookieMap) {
	   String jsessionid=cookieMap.get("JSESSIONID");
	   if(YRCPlatformUI.isVoid(jsessionid))
		   jsessionid=secureCookieMap.get("JSESSIONID");
	   if(!YRCPlatformUI.isVoid(jsessionid)){
		   // a cookie without attributes has no ';' after its value
		   int endIndex = jsessionid.indexOf(";");
		   if (endIndex == -1)
			   endIndex = jsessionid.length();
		   // The value runs from the first '=' to the first ';' or the end, so "JSESSIONID=abc123;
		   // Path=/" yields "abc123".
		   jsessionid = jsessionid.substring(jsessionid.indexOf("=")+1,endIndex);
		   return jsessionid;
	   }
   		return null;
}


static void populateCookiesAndHeaders(URLConnection connection, HashMap<String, String> cookiesMap, HashMap<String, String> secureCookiesMap,HashMap<String, String> headerFieldsMap) {
	    
	    // Index 0 is skipped because for HTTP it holds the status line, whose null key would end
	    // the loop at once; the first null key after that marks the end of the headers.
	    for (int i = 1;; i++) {
	      String headerFieldKey = connection.getHeaderFieldKey(i);
	     
	      if (headerFieldKey == null)
	        break;
	      
	      String headerField = connection.getHeaderField(i);

	      if ("set-cookie".equalsIgnoreCase(headerFieldKey)) {
	        int equalsIndex = headerField.indexOf("=");
	        if (equalsIndex != -1) {
	          String cookieName = headerField.substring(0, equalsIndex);
	          String cookieValue = headerField.substring(equalsIndex);
	          // If the text from the '=' on contains the lowercase word secure, the cookie goes to
	          // secureCookiesMap, subject to the isVoid check on that map; otherwise it goes to
	          // cookiesMap.
	          if (!YRCPlatformUI.isVoid(secureCookiesMap) && !YRCPlatformUI.isVoid(cookieValue) && cookieValue.contains("secure"))
	        	  secureCookiesMap.put(cookieName, headerField);
	          else 
	        	  cookiesMap.put(cookieName, headerField);
	        }
	      }
	      else if(YRCHttpContext.ATTR_TOKEN_ID.equalsIgnoreCase(headerFieldKey)){
	    	  // The token header is kept only in tokenId, never in headerFieldsMap, and a later
	    	  // one overwrites an earlier one.
	    	  tokenId =headerField;
	      }
	      else if(headerFieldsMap != null)
	    	  headerFieldsMap.put(headerFieldKey,headerField);
	  }
  }

  
  static boolean handleBrowserLogin(String cookie) {
    YRCPlatformUI.trace("Handle browser login has been called.");
    browserLoginCalled = true;
    int jsessionIndex = cookie.indexOf("JSESSIONID=");
    if (jsessionIndex < 0)
    {
      YRCPlatformUI.trace("Handle browser login returning false.");
      int idxErrMsg = cookie.indexOf(KEY_LOGIN_ERROR);
      // The message begins one character after the key, which skips a separator. Example:
      // "LOGINERROR=Bad:::detail" gives the message "Bad" and LoginErrorDetail "detail".
      // A cookie without the key gives InvalidLogin.
      idxErrMsg = idxErrMsg < 0 ? cookie.length() : idxErrMsg + KEY_LOGIN_ERROR.length();
      if (idxErrMsg + 1 >= cookie.length())
        browserLoginErrorMessage = "InvalidLogin";
      else {
          browserLoginErrorMessage = cookie.substring(idxErrMsg + 1);
          int idx = browserLoginErrorMessage.indexOf(":::");
  		  if(idx != -1){
  			  errorDoc = YRCXmlUtils.createDocument("Error");
  			  errorDoc.getDocumentElement().setAttribute("LoginErrorDetail", browserLoginErrorMessage.substring(idx+3));
  			  browserLoginErrorMessage = browserLoginErrorMessage.substring(0, idx);
  			  errorDoc.getDocumentElement().setAttribute("message", browserLoginErrorMessage);
  		  }          	  
      }
      return false;
    } else {
      YRCPlatformUI.trace("Handle browser login returning true.");
      // Stores the text from JSESSIONID= onward, which makes cookieMap non-empty for
      // isBrowserLoginSuccess and sends the session on later connections.
      cookieMap.put("JSESSIONID", cookie.substring(jsessionIndex));
      browserLoginErrorMessage = null;
      return true;
    }
  }
  
  public static void setupURLConnection (URLConnection connection){
	    Iterator cookieItr = cookieMap.keySet().iterator();
	    int cookieCount=0;
        while (cookieItr.hasNext()) {
          String cookieString = cookieMap.get(cookieItr.next());
          connection.addRequestProperty("Cookie",cookieString);
          ++cookieCount;
        }
        // Added after the cookies, and only when headersMap holds both the CSRF header name and
        // its value.
        setCSRFToken(connection);
        YRCPlatformUI.trace("!YRCHttpContext#setupURLConnection(), No Of Cookies : "+cookieCount);
  }
  
  /**
   * This method will set the xsrf token name and value as request property.
   * 
   * @param connection
   */
  static void setCSRFToken(URLConnection connection) {
		  String csrfTokenName = headersMap.get("sc_csrf_token_name");

		  if(!YRCPlatformUI.isVoid(csrfTokenName)){
			  String csrfTokenValue = headersMap.get("sc_csrf_token_value");
			  if(!YRCPlatformUI.isVoid(csrfTokenValue)){
				  connection.addRequestProperty(csrfTokenName, csrfTokenValue);
			  }
		  }
  }
  static void logoutHelper() {
    // Only cookies are dropped; headersMap, jsessionId, tokenId and errorDoc keep their values.
    cookieMap.clear();
  }



  static boolean isBrowserLoginSuccess() {
    // All three must hold: a browser login was attempted, some cookie is stored, and no error
    // message was recorded.
    if (browserLoginCalled && !cookieMap.isEmpty()
        && YRCPlatformUI.isVoid(browserLoginErrorMessage))
      return true;
    else
      return false;
  }

  static boolean isBrowserLoginCalled() {
    return browserLoginCalled;
  }


  static void setBrowserLoginCalled(boolean browserLoginCalled) {
    YRCHttpContext.browserLoginCalled = browserLoginCalled;
  }

  public static String getBrowserLoginErrorMessage() {
    return YRCPlatformUI.getString(browserLoginErrorMessage);
  }
  /**
   * @return the jsessionId
   */
  public static String getJsessionId() {
  	return jsessionId;
  }

  /**
   * @return the tokenId
   */
  public static String getTokenId() {
  	return tokenId;
  }
  
  public static Document getErrorDoc() {
	return errorDoc;
}
}
