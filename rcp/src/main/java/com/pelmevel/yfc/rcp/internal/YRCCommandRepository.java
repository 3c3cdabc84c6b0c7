package com.pelmevel.yfc.rcp.internal;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The forms that plug-ins contribute through com.pelmevel.yfc.rcp.YRCCommands, with their help ids.
 */
public class YRCCommandRepository {

	private static IConfigurationElement getForm(String formId) {
		if (formId != null && Platform.getExtensionRegistry() != null) {
			for (IConfigurationElement form : Platform.getExtensionRegistry().getConfigurationElementsFor("com.pelmevel.yfc.rcp.YRCCommands")) {
				if (formId.equals(form.getAttribute("id"))) {
					return form;
				}
			}
		}
		return null;
	}

	public static String getHelpId(String formId) {
		IConfigurationElement form = getForm(formId);
		return form == null ? null : form.getAttribute("helpId");
	}

	/**
	 * @return the id of the plug-in that contributed the form
	 */
	public static String getPluginId(String formId) {
		IConfigurationElement form = getForm(formId);
		return form == null ? null : form.getContributor().getName();
	}
}
