/*
 * Fills a tree from the user's menu hierarchy when the view is created, keeping only active
 * entries and their active sub-entries. Each tree item stores its menu action string as data, and
 * a selection hands that action to YRCPlatformUI.fireAction. The tree is built once and is not
 * refreshed afterwards.
 */
package com.pelmevel.yfc.rcp.foundation.containers.common;

import com.pelmevel.yfc.rcp.YRCMenu;
import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCXmlUtils;
import com.pelmevel.yfc.rcp.internal.YRCUIInitializer;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Element;

/**
 * The navigator: the user's menu hierarchy as a tree; selecting an entry runs its action.
 */
public class YRCMenuView extends ViewPart {

	private Tree tree;

	public void createPartControl(Composite parent) {
		tree = new Tree(parent, SWT.SINGLE);
		Element root = YRCUIInitializer.getInstance().getMenuHierarchyForUser();
		// The root's first child element is the container of the top-level entries; the root
		// itself gets no item.
		if (root != null && YRCXmlUtils.getFirstChildElement(root) != null) {
			addEntries(null, YRCXmlUtils.getFirstChildElement(root));
		}
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An item's data is its MenuAction attribute; an item without one, such as a
				// grouping entry, does nothing when selected.
				String action = (String) e.item.getData();
				if (!YRCPlatformUI.isVoid(action)) {
					YRCPlatformUI.fireAction(action);
				}
			}
		});
	}

	/**
	 * A null parent puts items at the top of the tree; otherwise they go under the given item.
	 */
	private void addEntries(TreeItem parent, Element subMenu) {
		Iterator<Element> itr = YRCXmlUtils.getChildren(subMenu);
		while (itr.hasNext()) {
			Element entry = itr.next();
			// An inactive entry is skipped together with everything below it.
			if (YRCXmlUtils.getBooleanAttribute(entry, "Active")) {
				TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
				// Removes mnemonic markers, so "&Orders" shows as "Orders".
				item.setText(new YRCMenu(entry).getDescription().replace("&", ""));
				item.setData(new YRCMenu(entry).getMenuAction());
				// The entry's first child element holds its sub-entries, so a Menu inside a
				// wrapper inside a Menu becomes a child item; only that first child is read.
				if (YRCXmlUtils.getFirstChildElement(entry) != null) {
					addEntries(item, YRCXmlUtils.getFirstChildElement(entry));
					item.setExpanded(true);
				}
			}
		}
	}

	public void setFocus() {
		tree.setFocus();
	}
}
