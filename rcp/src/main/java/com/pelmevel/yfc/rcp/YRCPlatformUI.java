package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCTraceUtil;
import com.pelmevel.yfc.rcp.internal.YRCUIInitializer;
import com.pelmevel.yfc.rcp.internal.YRCUser;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The framework's entry points for plug-ins: strings, traces, actions, permissions and editors.
 */
public class YRCPlatformUI {

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.pelmevel.yfc.rcp.yrcmessages");

	private static IStatusLineManager statusLineManager;

	/**
	 * @return true for null and for a blank string
	 */
	public static boolean isVoid(Object obj) {
		return obj == null || (obj instanceof String && ((String) obj).trim().length() == 0);
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/**
	 * @return the string of the key from the plug-in's bundle, or the key when the bundle lacks it
	 */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getFormattedString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}

	public static boolean isTraceEnabled() {
		return YRCTraceUtil.isDebugTraceEnabled();
	}

	/**
	 * Prints the message, or the stack of a Throwable, when tracing is on.
	 */
	public static void trace(Object msg) {
		if (isTraceEnabled()) {
			if (msg instanceof Throwable) {
				((Throwable) msg).printStackTrace(System.out);
			} else {
				System.out.println("YRC: " + msg);
			}
		}
	}

	public static void trace(String msg, Throwable t) {
		trace(msg);
		trace(t);
	}

	public static boolean isDebugMode() {
		return Boolean.getBoolean("yrc.debug");
	}

	/**
	 * The editor manager: an open YRCEditorPart of the id on the same data gets the new task when it
	 * allows one; otherwise the page opens the editor.
	 */
	public static IEditorPart openEditor(String editorId, YRCEditorInput input) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference ref : page.getEditorReferences()) {
			IEditorPart part = ref.getEditor(true);
			if (editorId.equals(ref.getId()) && part instanceof YRCEditorPart
					&& equals(((YRCEditorInput) part.getEditorInput()).getData(), input.getData())) {
				YRCEditorPart editor = (YRCEditorPart) part;
				page.activate(editor);
				if (editor.canExecuteNewTask()) {
					editor.setEditorInput(input);
					editor.setTaskName(input.getTaskName());
				}
				return editor;
			}
		}
		try {
			return page.openEditor(input, editorId);
		} catch (Exception e) {
			trace(e);
			return null;
		}
	}

	public static void setStatusLineManager(IStatusLineManager manager) {
		statusLineManager = manager;
	}

	public static void clearErrorMessage() {
		if (statusLineManager != null) {
			statusLineManager.setErrorMessage(null);
		}
	}

	/**
	 * @return the image of a path in this plug-in, kept in JFace's image registry
	 */
	public static Image getImage(String path) {
		if (JFaceResources.getImageRegistry().get(path) == null) {
			JFaceResources.getImageRegistry().put(path, ImageDescriptor.createFromURL(YRCPlatformUI.class.getResource("/" + path)));
		}
		return JFaceResources.getImageRegistry().get(path);
	}

	/**
	 * @return true when the user's menu hierarchy holds an active entry with the action
	 */
	public static boolean hasPermissionForAction(String actionId) {
		Element root = YRCUIInitializer.getInstance().getMenuHierarchyForUser();
		if (root == null) {
			return false;
		}
		NodeList menus = root.getElementsByTagName("Menu");
		for (int i = 0; i < menus.getLength(); i++) {
			Element menu = (Element) menus.item(i);
			if (menu.getAttribute("MenuAction").equals(actionId) && YRCXmlUtils.getBooleanAttribute(menu, "Active")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the action with the id from the org.eclipse.ui.actionSets registry; a window action
	 * delegate is initialized with the active window first.
	 */
	public static void fireAction(String actionId) {
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
			for (IConfigurationElement action : set.getChildren("action")) {
				if (!actionId.equals(action.getAttribute("id"))) {
					continue;
				}
				try {
					Object delegate = action.createExecutableExtension("class");
					if (delegate instanceof IWorkbenchWindowActionDelegate) {
						((IWorkbenchWindowActionDelegate) delegate).init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					}
					Action proxy = new Action() {
					};
					proxy.setId(actionId);
					((IActionDelegate) delegate).run(proxy);
				} catch (Exception e) {
					trace("Action " + actionId + " failed", e);
				}
				return;
			}
		}
		trace("Action not found: " + actionId);
	}

	/**
	 * @return true when the primary monitor is narrower than 1024 pixels
	 */
	public static boolean isDisplayResolutionLow() {
		return Display.getDefault().getPrimaryMonitor().getBounds().width < 1024;
	}

	/**
	 * @return true while the workbench is closing
	 */
	public static boolean isWorkbenchWindowBeingForcedClosed() {
		return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().isClosing();
	}

	public static YRCUser.UserLocale getYRCUserLocale() {
		return YRCUser.getUserLocale();
	}

	public static String getYfsSystemProperty(String name) {
		return System.getProperty(name);
	}

	/**
	 * @return the module code of a plug-in: its bundle name
	 */
	public static String getModuleCode(String pluginId) {
		return pluginId == null || Platform.getBundle(pluginId) == null ? null : Platform.getBundle(pluginId).getHeaders().get("Bundle-Name");
	}
}
