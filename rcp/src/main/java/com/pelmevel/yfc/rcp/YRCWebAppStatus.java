package com.pelmevel.yfc.rcp;

/**
 * The outcome of a web app integration, as a resource key such as
 * yrc_WebApp_Integration_Successful.
 */
public class YRCWebAppStatus {

	private String status;

	public YRCWebAppStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
