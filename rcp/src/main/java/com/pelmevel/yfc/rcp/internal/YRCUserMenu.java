/*
 * Turns the user's menu hierarchy into SWT menu items and keeps an optional Tasks menu that
 * related tasks fill later. addEntries recurses: an active entry with a child element becomes a
 * cascade holding that child's entries, and one without becomes a push item. updateTasksMenu does
 * nothing until showUserMenu has created the Tasks menu.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCMenu;
import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCRelatedTask;
import com.pelmevel.yfc.rcp.YRCXmlUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.w3c.dom.Element;

/**
 * Builds the menu bar from the user's menu hierarchy: a Menu element's first child element (a
 * SubMenu) holds its entries, and only active entries are shown. An entry fires its action.
 */
public class YRCUserMenu {

	private static YRCUserMenu instance = new YRCUserMenu();

	private static String userHomeResourceKey;

	private static String userHomeActionId;

	private Menu tasksMenu;

	public static YRCUserMenu getInstance() {
		return instance;
	}

	/**
	 * Fills the bar; with addTasksMenu, or at low display resolution, a Tasks menu follows.
	 */
	public void showUserMenu(Element root, Menu menuBar, boolean addTasksMenu) {
		// An inactive root, or one without a child element, adds no entries, but the Tasks menu
		// below may still be added.
		if (root != null && YRCXmlUtils.getBooleanAttribute(root, "Active") && YRCXmlUtils.getFirstChildElement(root) != null) {
			addEntries(menuBar, YRCXmlUtils.getFirstChildElement(root));
		}
		// Each call that passes this test creates a new Tasks cascade and points tasksMenu at it,
		// so only the latest one is updated.
		if (addTasksMenu || YRCPlatformUI.isDisplayResolutionLow()) {
			MenuItem tasks = new MenuItem(menuBar, SWT.CASCADE);
			tasks.setText(YRCPlatformUI.getString("Tasks_Menu"));
			tasksMenu = new Menu(tasks);
			tasks.setMenu(tasksMenu);
		}
	}

	private void addEntries(Menu menu, Element subMenu) {
		Iterator<Element> itr = YRCXmlUtils.getChildren(subMenu);
		while (itr.hasNext()) {
			Element entry = itr.next();
			if (!YRCXmlUtils.getBooleanAttribute(entry, "Active")) {
				continue;
			}
			final YRCMenu menuObj = new YRCMenu(entry);
			// Only the first child element is read; like the root's, it is the container whose
			// children are this entry's entries.
			Element children = YRCXmlUtils.getFirstChildElement(entry);
			MenuItem item = new MenuItem(menu, children != null ? SWT.CASCADE : SWT.PUSH);
			item.setData("ResourceKey", menuObj.getMenuResourceKey());
			item.setData("Action", menuObj.getMenuAction());
			// With a hot key, the text is the description, a tab, then the hot key, for example
			// Save, tab, Ctrl+S, and SWT shows the part after the tab as the accelerator label.
			item.setText(YRCPlatformUI.isVoid(menuObj.getHotKey()) ? menuObj.getDescription() : menuObj.getDescription() + "\t" + menuObj.getHotKey());
			if (children != null) {
				Menu childMenu = new Menu(item);
				item.setMenu(childMenu);
				addEntries(childMenu, children);
			} else {
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						YRCPlatformUI.fireAction(menuObj.getMenuAction());
					}
				});
			}
		}
	}

	/**
	 * Shows the tasks in the Tasks menu; null empties it.
	 */
	public void updateTasksMenu(ArrayList tasks) {
		if (tasksMenu == null || tasksMenu.isDisposed()) {
			return;
		}
		// Old items are disposed before new ones are added, so null or an empty list leaves the
		// menu empty.
		for (MenuItem item : tasksMenu.getItems()) {
			item.dispose();
		}
		if (tasks != null) {
			for (Object obj : tasks) {
				final YRCRelatedTask task = (YRCRelatedTask) obj;
				MenuItem item = new MenuItem(tasksMenu, SWT.PUSH);
				item.setText(YRCPlatformUI.getString(task.getName()));
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						YRCRelatedTasksManager.executeTask(task);
					}
				});
			}
		}
	}

	public static String getUserHomeResourceKey() {
		return userHomeResourceKey;
	}

	public static void setUserHomeResourceKey(String key) {
		userHomeResourceKey = key;
	}

	public static String getUserHomeActionId() {
		return userHomeActionId;
	}

	public static void setUserHomeActionId(String actionId) {
		userHomeActionId = actionId;
	}
}
