package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.IYRCComposite;
import com.pelmevel.yfc.rcp.YRCDesktopUI;
import com.pelmevel.yfc.rcp.YRCKioskUI;
import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Element;

/**
 * This class is providing implementation for Online Help Action.
 */
public class YRCOnlineHelpAction extends Action implements
		IWorkbenchWindowActionDelegate {

	private static YRCOnlineHelpApplication helpApplication = new YRCOnlineHelpApplication("");

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		String helpId = getHelpId();
		if(YRCPlatformUI.isVoid(helpId)){
			return;
		}
		String url = getHelpUrl(helpId);
		openOnlineHelpWindow(url);

	}
	
	/**
	 * The flag is set around open(), so a call made while open() is still running does not open a
	 * second window. The new URL is then passed to the existing one.
	 */
	private static boolean isHelpOpen = false; 

	private void openOnlineHelpWindow(String url) {
		if (!isHelpOpen) {
			isHelpOpen = true;
			helpApplication.open();
			isHelpOpen = false;	
		} 
		helpApplication.setOnlineHelpUrl(url);
	}

	/**
	 * Gets the url for online help
	 */
	private String getHelpUrl(String helpId) {
		String applicationName = YRCUIInitializer.getInstance().getApplicationId();
		String userLocale = YRCPlatformUI.getYRCUserLocale().getLocaleCode();
		// The parameters are added without encoding. Example: help id "ordSearch" gives
		// "?viewID=ordSearch&ApplicationName=<app>&UserLocale=<code>" after the help base URL.
		return YRCUIContext.getContextSensitiveHelpURL()+"?viewID="+helpId+"&ApplicationName="+applicationName+"&UserLocale="+userLocale;
	}
	
	/**
	 * Replaces the overrided path portion from the current url
	 * @param apiURL
	 * @param onlHelpPathOverrided
	 * @param locale
	 * @return the url with the overrided path
	 */
	private String replaceOverridedPath(String apiURL, String onlHelpPathOverrided,String locale){
		//search for /wwhelp - for wwhelp online help path the / is appended to all paths mentioned in hp file.
		String searchMe = "/wwhelp";
		int searchMeIndex = apiURL.indexOf(searchMe);
		String overridedHelpPathStr = "";
		// Everything up to and including the "/" before "wwhelp" is replaced. With override
		// "/local/", "/docs/wwhelp/a.htm" becomes "/local/wwhelp/a.htm". Without "/wwhelp", the
		// first "$param1" is replaced with the locale.
		if(searchMeIndex > -1 ){
			overridedHelpPathStr = apiURL.replace(apiURL.substring(0, searchMeIndex + 1),onlHelpPathOverrided);
		}else{
			overridedHelpPathStr = apiURL.replaceFirst("\\$param1",locale);
		}
		return overridedHelpPathStr ;
	}
	
	/**
	 * Gets the online help path overridden for the given locale
	 * @param locale
	 * @return the overridden online help path
	 */
	private String getOverridedOnlineHelpPath(String locale){
		return YRCPlatformUI.getYfsSystemProperty("yfs.onlinehelp.path.overrideforlocale." + locale);
	}

	private String extractPropertyValue(Element documentElement) {
		return documentElement
				.getAttribute("PropertyValue");
	}

	private String getModuleId() {
		Composite currentPage = YRCDesktopUI.getCurrentPage();
		String formId = null;
		String moduleId = null;
		if (currentPage != null && currentPage instanceof IYRCComposite) {
			formId = ((IYRCComposite) currentPage).getFormId();
		}
		if(!YRCPlatformUI.isVoid(formId))
		{
			// Uses the module of the plugin that owns the current form, and falls back to the
			// application's module id.
			moduleId = YRCPlatformUI.getModuleCode(YRCCommandRepository.getPluginId(formId));
		}
		if(YRCPlatformUI.isVoid(moduleId))
		{
			moduleId = YRCUIInitializer.getInstance().getModuleId();
		}
		return moduleId;
	}

	private String getUserLocale() {
		String locale = YRCUser.getUserLocale().getLanguage();
		if (!YRCPlatformUI.isVoid(locale)) {
			String country = YRCUser.getUserLocale().getCountry();
			if (!YRCPlatformUI.isVoid(country)) {
				// Example: language "en" with country "US" gives "en_US". An empty language falls
				// back to the locale code.
				locale += "_" + country;
			}
		} else {
			locale = YRCUser.getUserLocale().getLocaleCode();
		}
		return locale;
	}

	/**
	 * Gets the help id related to the form or the task.
	 * 
	 * @return the help id
	 */
	private String getHelpId() {
		IYRCComposite comp = null;
		String taskId = "";
		Composite composite = null;
		
		//window on KIOSK app click 
		if(YRCKioskUI.getCurrentPage() != null)
			composite = YRCKioskUI.getCurrentPage();
		//view on Desktop app click
		else if(YRCDesktopUI.getCurrentPart() != null){
			composite = YRCDesktopUI.getCurrentPage();
		}
			
		if (composite instanceof IYRCComposite) {
			comp = (IYRCComposite) composite;
			String tempTaskId = YRCCommandRepository
					.getHelpId(comp.getFormId());
			if (!YRCPlatformUI.isVoid(tempTaskId)) {
				taskId = tempTaskId;
			}
			// The form's help id from the command repository is preferred over the composite's own
			// help id.
			if (YRCPlatformUI.isVoid(taskId)
					&& !YRCPlatformUI.isVoid(comp.getHelpId()))
				taskId = comp.getHelpId();
		}
		if (comp instanceof YRCWizard) {
			YRCWizard wizard = (YRCWizard) comp;
			comp = (IYRCComposite) wizard.getCurrentPage();
			// For a wizard, the current page's help id is appended to the wizard's id. For
			// example, "order" and "Step1" give "orderStep1".
			if (!YRCPlatformUI.isVoid(comp.getHelpId()))
				taskId += comp.getHelpId();

		}
		return taskId;
	}

	/**
	 * Gets the complete URL for the application server
	 * 
	 * @param config
	 * @return the complete URL
	 */
	private String getCompleteURL(Element config) {
		String url = config.getAttribute("Protocol") + "://"
				+ config.getAttribute("BaseUrl");
		if (!YRCPlatformUI.isVoid(config.getAttribute("PortNumber"))) {
			url = url + ":" + config.getAttribute("PortNumber");
		}
		return url;
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
