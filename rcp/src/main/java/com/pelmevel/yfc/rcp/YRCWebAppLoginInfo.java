package com.pelmevel.yfc.rcp;

import java.util.HashMap;

/** 
 *	This class handles the LoginInfo which contains the information about
 *	the Login status of the WebApp. This is what should be passed to the 
 *	function <code> addCookiesToBrowserAsynchronously </code> 
 */


public class YRCWebAppLoginInfo {
	/**
	 * private fields
	 */
	private String loginStatus;
	private String loginMessage;
	private HashMap<String, String> cookies;
	private HashMap<String, String> secureCookies;
	private HashMap<String, String> headerFields;
	private String configName;
	public static final String CSRF_TOKEN_NAME = "sc_csrf_token_name";
	public static final String CSRF_TOKEN_VALUE = "sc_csrf_token_value";
	private String csrfTokenName;
	private String csrfTokenValue;
	/**
	 * Class constructor
	 * @param configName
	 * @param cookiesMap
	 * @param secureCookies
	 * @param headerFields
	 * @param loginStatus
	 * @param loginMessage
	 */
	public YRCWebAppLoginInfo(String configName, HashMap<String, String> cookiesMap, HashMap<String, String> secureCookies, HashMap<String, String> headerFields , String loginStatus, String loginMessage){
		this.configName = configName;
		this.loginMessage = loginMessage;
		this.loginStatus = loginStatus;
		this.cookies = cookiesMap;
		this.secureCookies = secureCookies;
		this.headerFields = headerFields;
		// Null cookie maps become empty maps; header fields are not replaced.
		if (cookies == null)
			cookies = new HashMap();
		if (this.secureCookies == null)
			this.secureCookies = new HashMap();
		// headerFields must be non-null, because the CSRF pair is read here once. Later changes to
		// the map do not update the token.
		csrfTokenName = headerFields.get(CSRF_TOKEN_NAME);
		csrfTokenValue = headerFields.get(CSRF_TOKEN_VALUE);
		
	}

	public String getConfigName() {
		return configName;
	}

	public String getLoginStatus() {
		return loginStatus;
	}
	
	public String getLoginMessage(){
		return loginMessage;
	}

	public HashMap<String, String> getCookies() {
		return cookies;
	}

	public HashMap<String, String> getHeaderFields() {
		return headerFields;
	}

	public HashMap<String, String> getSecureCookies() {
		return secureCookies;
	}
	
	public String getCsrfTokenName() {
		return csrfTokenName;
	}
	
	public String getCsrfTokenValue() {
		return csrfTokenValue;
	}

}
