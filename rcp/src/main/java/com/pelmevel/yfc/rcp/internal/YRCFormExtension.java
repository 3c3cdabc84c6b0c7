package com.pelmevel.yfc.rcp.internal;

/**
 * The form that a field extension belongs to.
 */
public class YRCFormExtension {

	private String formId;

	public YRCFormExtension(String formId) {
		this.formId = formId;
	}

	public String getFormId() {
		return formId;
	}
}
