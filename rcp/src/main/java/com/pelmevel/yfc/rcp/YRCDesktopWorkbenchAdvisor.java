/*
 * Drives the Eclipse workbench lifecycle for the desktop client. The constructor stores the
 * application as the shared window initializer, preWindowOpen configures the window and its title,
 * createWindowContents lays out the shell, and postWindowOpen builds the user's menu bar, opens
 * the default views and editor, and starts scheduled jobs. A selection listener registered before
 * the window opens is also fed by part activations, and it keeps the tasks menu, the tasks panel
 * and the navigator views in step with the active editor or view. Static busy and API-in-progress
 * flags are checked on each idle pass of the event loop and add or drop a busy marker in the
 * window title in automation mode. Shutdown cancels jobs first and installs a pending update after
 * the workbench has closed.
 */
package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.automation.YRCEventListenerManager;
import com.pelmevel.yfc.rcp.internal.YRCAutoUpdater;
import com.pelmevel.yfc.rcp.internal.YRCDataTypeRepository;
import com.pelmevel.yfc.rcp.internal.YRCInternalUtils;
import com.pelmevel.yfc.rcp.internal.YRCJobScheduler;
import com.pelmevel.yfc.rcp.internal.YRCPostWindowOpenInitializationManager;
import com.pelmevel.yfc.rcp.internal.YRCRelatedTasksManager;
import com.pelmevel.yfc.rcp.internal.YRCScreenUtils;
import com.pelmevel.yfc.rcp.internal.YRCTraceUtil;
import com.pelmevel.yfc.rcp.internal.YRCUIInitializer;
import com.pelmevel.yfc.rcp.internal.YRCUserMenu;
import com.pelmevel.yfc.rcp.internal.YRCWebAppManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.w3c.dom.Element;

/**
 * This class is used to set the Initial view loaded when the workbench is
 * started and all actions are initialized. It gets the Menu Hierarchy for the
 * user, gets the default views to be rendered and creates all the actions for
 * the menu items.
 */
@SuppressWarnings({ "restriction", "nls" })
public class YRCDesktopWorkbenchAdvisor extends WorkbenchAdvisor {
	/**
	 * @see YRCDesktopApplication
	 */
	static IYRCDesktopWindowInitializer winInitializer;

	/**
	 * @exclude
	 */
	protected Menu menuBar = null;

	/**
	 * @exclude
	 */
	private final int homeResourceLevel = 1;

	// 0 = root , 1= children of root
	private int currentLevel = 0;

	// Saved by preWindowOpen and used by setApplicationTitle and getWorkbenchWindowConfigurer; it
	// stays null until the workbench calls preWindowOpen, so the title cannot be set before then.
	private IWorkbenchWindowConfigurer workbenchWindowConfigurer;
	
	// Static flag shared by all advisors; while it is true, eventLoopIdle leaves the busy state
	// alone even when the event loop is idle.
	private static boolean apiInProgress;

	/**
	 * 
	 * @exclude
	 */
	public YRCDesktopWorkbenchAdvisor(YRCDesktopApplication application) {
		// The initializer is static, so the application passed to the most recently built advisor
		// is the one every later lifecycle method reads its title, views, editor and image from.
		winInitializer = application;
		YRCUIInitializer.getInstance().setApplicationTitle(
				winInitializer.getApplicationTitle());
	}

	public void eventLoopIdle(Display display) {
		// In automation mode an idle event loop with no API call running clears the busy flag;
		// setBusy then refreshes the title so the " - busy" suffix disappears.
		if (YRCEventListenerManager.isAutomationMode() && !isApiInProgress() && isBusy()) {
			setBusy(false);
		}
		super.eventLoopIdle(display);
	}

	private static boolean isApiInProgress() {
		return apiInProgress;
	}
	
	public static void setApiInProgress(boolean apiInProgress) {
		YRCDesktopWorkbenchAdvisor.apiInProgress = apiInProgress;
	}

	/**
	 * @hide
	 */
	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {

		// Stored before anything else because setApplicationTitle, called near the end of this
		// method, writes the title through this configurer.
		workbenchWindowConfigurer = configurer;

		/*
		 * Remove the title bar if specified in application config
		 */
		if (!YRCAppShellConfiguration.isShowTitleBar()) {
			// SWT.NONE replaces the default shell style, so the window opens without its trim when
			// the configuration turns the title bar off.
			configurer.setShellStyle(SWT.NONE);
		}

		// The 1024 by 768 size is the starting size only; createWindowContents later maximizes the
		// shell.
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(true);
		configurer.setShowMenuBar(true);
		configurer.setShowPerspectiveBar(false);
		configurer.setShowStatusLine(false);

		YRCScreenUtils.getInstance().addFilters();

		/* Perform Application specific initializations */
		preWindowOpenAppInit();
		// The selection and part listeners are attached here, before the window is shown, so the
		// first part activation already updates the tasks menu and views.
		addListener(configurer.getWindow());

		YRCApplication.getInstance().joinBackGroundThreads();
		setApplicationTitle();
		
		// Load all the web-apps
		YRCWebAppManager.loadExtensionAndInit();
	}

	// Builds the title in steps: the initializer's title, or the "App_Title" resource when that is
	// void; then a trace suffix when debug or timer tracing is on; then " - busy" in automation
	// mode while busy is set. For example, title "Orders" with tracing on and busy set in
	// automation mode becomes "Orders - <trace text> <trace level> - busy".
	public void setApplicationTitle() {

		String applicationTitle = winInitializer.getApplicationTitle();
		if (YRCPlatformUI.isVoid(applicationTitle)) {
			applicationTitle = YRCPlatformUI.getString("App_Title");
		}
		// The base title, before any trace or busy suffix, is what the UI initializer keeps; only
		// the window title gets the suffixes.
		YRCUIInitializer.getInstance().setApplicationTitle(applicationTitle);
		if (YRCTraceUtil.isDebugTraceEnabled()
				|| YRCTraceUtil.isTimerTraceEnabled()) {
			StringBuffer buffer = new StringBuffer(applicationTitle);
			buffer.append(" - ").append(
					YRCPlatformUI.getString("yrc_TraceIsOn")).append(" ")
					.append(
							YRCPlatformUI.getFormattedString("Tracelevel",
									YRCPlatformUI.getString(YRCTraceUtil
											.getTraceLevel())));
			applicationTitle = buffer.toString();
		}
		if(YRCEventListenerManager.isAutomationMode() && isBusy()){
			applicationTitle += " - busy";
		}
		workbenchWindowConfigurer.setTitle(applicationTitle);
	}
	
	// Static busy state read by eventLoopIdle and setApplicationTitle; it starts false.
	private static boolean busy = false;
	public static boolean isBusy() {
		return busy;
	}

	public static void setBusy(boolean newBusy) {
		// Refreshing the title only when the value changes means repeated setBusy(true) calls cost
		// nothing.
		if(busy != newBusy) {
			busy = newBusy;
			YRCApplicationContainerUtils.refreshApplicationTitle();
		}		
	}	

	/**
	 * @exclude
	 */
	private void preWindowOpenAppInit() {
	}

	/**
	 * @exclude
	 */
	public void postWindowOpen(IWorkbenchWindowConfigurer configurer) {
		// Runs once the window is open; view creation goes first so that the menu bar and default
		// views exist before any update notice is shown.
		YRCPlatformUI.trace("Workbench postWindowOpen started.");
		// A failure while creating the views is only traced and does not stop the application.
		try {
			createViews(configurer);
		} catch (Exception e) {
			if(YRCPlatformUI.isTraceEnabled()) {
				YRCPlatformUI.trace("YRCDesktopWorkbenchAdvisor#postWindowOpen :", e);
			}
		}
		// When an update has been flagged, the update notice is handed to
		// YRCAutoUpdater.asyncExec; postShutdown installs the same update later.
		if (YRCAutoUpdater.isNewUpdateAvailable) {
			if (YRCPlatformUI.isTraceEnabled()) {
				YRCPlatformUI
						.trace("Auto update message being displayed in postwindow open.");
			}
			YRCAutoUpdater.asyncExec(null);
		}
		
		YRCPlatformUI.trace("Workbench postWindowOpen completed.");
	}

	/**
	 * Creates the Initial view for the Desktop application. It gets the Menu
	 * Hierarchy for the user, gets the default views to be rendered and creates
	 * all the actions for the menu items.
	 */
	@SuppressWarnings("deprecation")
	protected void createViews(IWorkbenchWindowConfigurer configurer) {
		// Order matters: a white background inherited by all children, then the menu bar, default
		// views and quantity display settings, then the default editor, post-window-open
		// extensions and finally the job scheduler.
		Shell shell = configurer.getWindow().getShell();
		shell.setBackground(shell.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		createMenuBar(configurer, configurer.getWindow().getShell());

		openDefaultSearchViews();

		YRCDataTypeRepository.getInstance().applyDisplayDoubleQuantity();
		
		// Opening default editor
		try {
			// The default editor opens only when its ID is non-void and some
			// org.eclipse.ui.editors contribution declares it; otherwise only a trace line is
			// written, and any exception while opening is traced without stopping the remaining
			// steps.
			String editorID = winInitializer.getDefaultEditorID();
			if (!YRCPlatformUI.isVoid(editorID)
					&& isEditorDefined(editorID)) {
				YRCXmlEditorInput editorInput = winInitializer
						.getDefaultEditorInput();
				YRCPlatformUI.openEditor(editorID, editorInput);
			} else {
				if (YRCPlatformUI.isTraceEnabled()) {
					YRCPlatformUI
							.trace("Editor Extension is not defined for Editor ID : "
									+ editorID);
				}
			}
		} catch (Exception e) {
			YRCPlatformUI.trace(e);
		}

		YRCPostWindowOpenInitializationManager.loadExtensionPoints();

		/* Instantiate Jobs Scheduler */
		try {
			YRCJobScheduler.scheduleJobs();	
			// The post-window-opened flag is set only after scheduleJobs returns normally; if
			// scheduling throws, the flag keeps its earlier value and the failure is only traced.
			YRCJobScheduler.setIsPostWindowOpened(true);
		
		} catch (RuntimeException e) {
			YRCPlatformUI
					.trace("Exception occured while scheduling jobs: "
							+ e);
		} catch (Exception e) {
			YRCPlatformUI
					.trace("Exception occured while scheduling jobs: "
							+ e);
		}
	}

	// Scans every editor contribution in the extension registry and compares its "id" attribute
	// with editorID, stopping at the first match; with no contributions or no match it returns
	// false.
	private boolean isEditorDefined(String editorID) {
		boolean editorFound = false;

		IConfigurationElement[] editorExtensionElements = Platform
				.getExtensionRegistry().getConfigurationElementsFor(
						"org.eclipse.ui.editors");

		if (editorExtensionElements != null) {
			for (int j = 0; j < editorExtensionElements.length; j++) {
				String ID = editorExtensionElements[j].getAttribute("id");
				if (editorID.equals(ID)) {
					editorFound = true;
					break;
				}
			}
		}

		return editorFound;
	}	

	/**
	 * Opens the default Search Screens using YRCInternalUtils.bringViewToTop().
	 * This method only opens the screens.
	 */
	private void openDefaultSearchViews() {
		// Each view ID is brought to the top in array order, so the last one listed ends up in
		// front; a null array opens nothing.
		String[] searchViews = winInitializer.getDefaultSearchViews();

		if (searchViews == null) {
			return;
		}

		for (String element : searchViews) {
			YRCInternalUtils.bringViewToTop(element);
		}
	}

	/**
	 * @hide
	 */
	public void fillActionBars(IWorkbenchWindow window,
			IActionBarConfigurer configurer, int flags) {
		// No actions are contributed here; the status line manager is only handed to YRCPlatformUI
		// so other code can write status messages.
		YRCPlatformUI.setStatusLineManager(configurer.getStatusLineManager());
	}

	/**
	 * @hide
	 */
	public void createWindowContents(IWorkbenchWindowConfigurer configurer,
			Shell shell) {

		// Maximizing here overrides the 1024 by 768 starting size set in preWindowOpen; the same
		// themed image, when one is configured, becomes both the shell icon and the default for
		// every JFace window.
		shell.setMaximized(true);
		if (!YRCPlatformUI.isVoid(winInitializer.getApplicationImageTheme())) {
			shell.setImage(YRCPlatformUI.getImage(winInitializer.getApplicationImageTheme()));
			Window.setDefaultImage(YRCPlatformUI.getImage(winInitializer.getApplicationImageTheme()));
		}

		// Zero margins and spacing let the rows touch the shell edges. Top to bottom the rows are:
		// separator, cool bar, separator, page area, separator, status line; only the page area
		// grabs extra vertical space.
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shellLayout.verticalSpacing = 0;
		shell.setLayout(shellLayout);

		// On the carbon SWT platform the top separator is left out, so the cool bar becomes the
		// first row.
		if (!"carbon".equals(SWT.getPlatform())) {
			Label sep1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
			sep1.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
					false));
		}

		Control coolBar = configurer.createCoolBarControl(shell);
		coolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label sep2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Control pageComposite = configurer.createPageComposite(shell);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label sep3 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep3.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Control statusLine = configurer.createStatusLineControl(shell);
		statusLine.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false));

		// Passing true forces the layout to discard cached sizes, because all the rows were just
		// created.
		shell.layout(true);
	}

	// Each call builds a fresh SWT.BAR menu from the user's menu hierarchy, installs it on the
	// shell and remembers it in the menuBar field; the local variable shadows that field until the
	// final assignment.
	public void createMenuBar(IWorkbenchWindowConfigurer configurer,
			Shell shell, boolean addTasksMenu) {

		// Create the menus from the user's menu hierarchy
		Menu menuBar = new Menu(configurer.getWindow().getShell(), SWT.BAR);

		YRCUserMenu.getInstance().showUserMenu(
				YRCUIInitializer.getInstance().getMenuHierarchyForUser(),
				menuBar, addTasksMenu);

		shell.setMenuBar(menuBar);

		this.menuBar = menuBar;
	}

	/**
	 * @exclude
	 */
	public void createMenuBar(IWorkbenchWindowConfigurer configurer,
			Shell shell) {
		// The two-argument form always builds the bar without the tasks menu.
		createMenuBar(configurer, shell, false);
	}

	/**
	 * @hide
	 */
	public final String getInitialWindowPerspectiveId() {
		// Final, so subclasses cannot change the perspective the first window opens with.
		return "com.pelmevel.yfc.rcp.YRCDesktopPerspective";
	}

	/**
	 * @hide
	 */
	public final void postShutdown() {
		// The update is installed only after the workbench has finished shutting down.
		super.postShutdown();
		
		if (YRCAutoUpdater.isNewUpdateAvailable) {
			YRCAutoUpdater.installUpdate();
		}
	}

	/**
	 * @hide
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {

		// Passing this lets the window advisor call back into this advisor, for example to reach
		// the menu bar or the window configurer.
		return new YRCDesktopWorkbenchWindowAdvisor(this, configurer);
	}

	/**
	 * @exclude
	 */
	protected void cloneMenuBar(Menu newMenu, Menu oldMenu) {
		// Recursively copies each item of oldMenu into newMenu, keeping its style, text, data,
		// image, enabled state and accelerator, and rebuilding cascade submenus one level at a
		// time.
		MenuItem[] items = oldMenu.getItems();
		for (final MenuItem item : items) {
			final MenuItem item2 = new MenuItem(newMenu, item.getStyle());
			item2.setText(item.getText());
			item2.setData(item.getData());
			item2.setImage(item.getImage());
			item2.setEnabled(item.getEnabled());
			item2.setAccelerator(item.getAccelerator());

			// A copied item has no listeners of its own; selecting it fires a Selection event on
			// the original item, so the original must not be disposed while the copy is in use.
			item2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			});

			if (item.getMenu() != null) {
				Menu menu = item.getMenu();
				Menu menu2 = new Menu(item2);
				item2.setMenu(menu2);
				menu2.setData(menu.getData());
				menu2.setData("", menu.getData(""));
				menu2.setData("", menu.getData(""));
				menu2.setDefaultItem(menu.getDefaultItem());
				menu2.setEnabled(menu.getEnabled());
				menu2.setVisible(menu.getVisible());

				cloneMenuBar(menu2, menu);
			}
		}
	}

	/**
	 * @hide
	 */
	public Menu getMenuBar() {
		// Returns the bar built by the latest createMenuBar call, or null before the first one.
		return menuBar;
	}

	/**
	 * Adds an Extend menu that fires the action opening the Extension Tool
	 */
	protected void addExtendMenu(Menu menuBar) {
		// Nothing is added unless the user has permission for the extension-tool action; otherwise
		// a top-level "&Extend" cascade item with no submenu is appended, and selecting it fires
		// that action directly.
		if(!YRCPlatformUI.hasPermissionForAction(
				"com.pelmevel.yfc.rcp.internal.YRCOpenExtnTool")) {
			return;
		}
		
		MenuItem extendMenu = new MenuItem(menuBar, SWT.CASCADE);
		extendMenu.setText("&Extend");
		extendMenu.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				YRCPlatformUI.fireAction("com.pelmevel.yfc.rcp.internal.YRCOpenExtnTool");
			}

		});
	}
	
	/**
	 * Adds Online Library as a submenu of the Default Help menu
	 */
	protected void addHelpContents(Menu menuBar) {
		// Looks through the first child of the user's menu root for a menu described as
		// "Help_Menu" or "SOP_Menu_Help", and within that menu's first child for an
		// "Action_View_Online_Library" entry; because the assignment overwrites, the last matching
		// entry wins.
		YRCMenu menuObj = null;
		Element elemRootMenu = YRCUIInitializer.getInstance()
				.getMenuHierarchyForUser();

		// The root must be non-void, marked Active and have a child element; otherwise no entry is
		// searched and nothing is added.
		if (!YRCPlatformUI.isVoid(elemRootMenu)
				&& YRCXmlUtils.getBooleanAttribute(elemRootMenu, "Active")
				&& !YRCPlatformUI.isVoid(YRCXmlUtils
						.getFirstChildElement(elemRootMenu))) {
			Iterator itrFst = YRCXmlUtils.getChildren(YRCXmlUtils
					.getFirstChildElement(elemRootMenu));
			while (itrFst.hasNext()) {
				Element elemMenu = (Element) itrFst.next();
				String desc = elemMenu.getAttribute("MenuDescription");
				if (("Help_Menu".equalsIgnoreCase(desc) || "SOP_Menu_Help"
						.equalsIgnoreCase(desc))
						&& !YRCPlatformUI
								.isVoid(YRCXmlUtils
										.getFirstChildElement(elemMenu))) {

					Iterator itrSnd = YRCXmlUtils.getChildren(YRCXmlUtils
							.getFirstChildElement(elemMenu));
					while (itrSnd.hasNext()) {
						Element elemSubMenu = (Element) itrSnd.next();
						String subdesc = elemSubMenu
								.getAttribute("MenuDescription");

						if ("Action_View_Online_Library".equalsIgnoreCase(subdesc)) {
							menuObj = new YRCMenu(elemSubMenu);
						}
					}
				}
			}
		}

		
		if (menuObj != null) {
			// The entry goes into the submenu of the last top-level item, so menuBar must already
			// hold at least one item and that last item must carry a submenu.
			MenuItem helpSubMenu = new MenuItem(menuBar
					.getItem(menuBar.getItemCount() - 1).getMenu(), SWT.CASCADE);
			String desc = menuObj.getDescription();
			String hotkey = menuObj.getHotKey();
			String menuResourceKey = menuObj.getMenuResourceKey();
			final String menuAction = menuObj.getMenuAction();

			helpSubMenu.setData("ResourceKey", menuResourceKey);
			helpSubMenu.setData("Action", menuAction);

			if (!YRCPlatformUI.isVoid(hotkey)) {
				// The hot key follows a tab, which SWT shows as right-aligned accelerator text;
				// "Online Library" with hot key "F1" becomes "Online Library\tF1".
				desc = desc + "\t" + hotkey;
			}
			helpSubMenu.setText(desc);
			helpSubMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					YRCPlatformUI.fireAction(menuAction);
				}

			});
		}
	}

	/**
	 * @exclude
	 */
	public void eventLoopException(Throwable exception) {
		// The superclass handles the exception first, and the trace then records it.
		super.eventLoopException(exception);
		YRCPlatformUI.trace(exception);
	}

	/**
	 * Method to add a Dynamic Listener to the Workbench Window.This Listener is
	 * fired when a selection is changed in any of the views.
	 * 
	 */
	private void addListener(IWorkbenchWindow window) {
		// The window parameter is captured by the anonymous listener, which reads the active page
		// from it on each notification.
		INullSelectionListener listener = new INullSelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// A null part arrives from the part listener below; this branch acts only when a
				// view is active and no editor is open, clearing the tasks menu and panel and
				// focusing the navigator when it is among the default search views.
				if((part == null) && (window.getActivePage().getActivePart() instanceof IViewPart)) {
					
					if(window.getActivePage().getActiveEditor() != null) {
						return;
					}
					
					YRCUserMenu.getInstance().updateTasksMenu(null);
					
					YRCRelatedTasksManager.redrawTasksPanel(null);

					if(YRCApplicationContainerUtils
							.getDefaultSearchViews().contains(
											"com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView")){
						YRCInternalUtils.bringViewToTop("com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView");
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView").setFocus();
					}
					
					return;
				}

				// Non-null parts reach the task logic only when they are YRCEditorPart instances;
				// selections from other parts are ignored.
				if (part instanceof YRCEditorPart) {
					addListenerToYRCEditorPart(part, selection);
				}
			}

			// Runs only when the first selected element is "PROP_ALL", "PROP_TASK" or an editor
			// part; any other element, or a selection that is not a StructuredSelection, returns
			// at once.
			private void addListenerToYRCEditorPart(IWorkbenchPart part,
					ISelection selection) {
				Object propertyChanged = null;
				if (selection instanceof StructuredSelection) {
					propertyChanged = ((StructuredSelection) selection)
							.getFirstElement();
				}

				if (!"PROP_ALL".equals(propertyChanged)
						&& !"PROP_TASK".equals(propertyChanged)
						&& !(propertyChanged instanceof YRCEditorPart)) {
					return;
				}

				YRCEditorPart editor = (YRCEditorPart) part;
				ArrayList relatedTasks = null;
				String taskId = editor.getCurrentTask();
				Composite page = YRCDesktopUI.getCurrentPage();
				YRCWizardContext wizardContext = null;
				if (page instanceof YRCWizard) {
					wizardContext = ((YRCWizard) page).getWizardContext();
				}

				// Inside a wizard, related tasks come from the merged list of task IDs collected
				// up the wizard chain; outside one, from the editor's current task alone.
				if (wizardContext != null) {
					String childTaskId = wizardContext.getChildTaskId();
					ArrayList relatedTasksIdList = new ArrayList();
					updateRelatedTasksIdList(relatedTasksIdList, childTaskId,
							taskId, wizardContext);

					relatedTasks = YRCRelatedTasksManager
							.getMergedRelatedTasks(relatedTasksIdList);
				} else {
					relatedTasks = YRCRelatedTasksManager
							.getRelatedTasks(taskId);	
				}

				relatedTasks = YRCRelatedTasksManager.filterBasedOnPermissionAndAction(relatedTasks);
				// The editor's own filter runs only on a non-null, non-empty list left after the
				// permission filter.
				if(relatedTasks != null && relatedTasks.size() > 0){
					relatedTasks=editor.applyFilter(relatedTasks);
				}
				// The tasks menu is refreshed only on low-resolution displays, while the tasks
				// panel is redrawn every time.
				if (YRCPlatformUI.isDisplayResolutionLow()) {
					YRCUserMenu.getInstance().updateTasksMenu(relatedTasks);
				}

				YRCRelatedTasksManager.redrawTasksPanel(relatedTasks);

				showPreferredView(editor, relatedTasks);

				// The current page is read again after the views have been shown; with no page, or
				// a disposed one, the page scope is left unchanged.
				Composite currentPage = YRCDesktopUI.getCurrentPage();
				if (currentPage == null || currentPage.isDisposed()) {
					return;
				}
				if (currentPage instanceof IYRCComposite) {
					YRCDesktopUI.setPageScope((IYRCComposite) currentPage);
				}
			}

			// Related task option 2 replaces the parent's tasks, 3 adds to them
			private void updateRelatedTasksIdList(ArrayList relatedTasksList,
					String childTaskId, String parentTaskId,
					YRCWizardContext wizardContext) {
				// Walks from the innermost wizard outward. With option 3 the child task is added
				// and the walk goes on; with option 2 it is added and the walk stops; any other
				// option adds nothing for that level. For example, a wizard with option 3 and
				// child task "B" whose parent has no wizard context yields [B, parentTaskId]. A
				// void child task stops the walk with nothing added.
				while (wizardContext != null && !YRCPlatformUI.isVoid(childTaskId)) {
					int relatedTaskOption = wizardContext.getRelatedTaskOption();
					if (relatedTaskOption == 2) {
						checkAndAdd(relatedTasksList, childTaskId);
						break;
					} else if (relatedTaskOption == 3) {
						checkAndAdd(relatedTasksList, childTaskId);
					}

					// getParentWizard is called whenever a context exists, so each wizard context
					// reached here must have a parent wizard.
					wizardContext = wizardContext.getParentWizard()
							.getWizardContext();

					if(wizardContext == null) {

						if (relatedTaskOption != 2) {
							checkAndAdd(relatedTasksList, parentTaskId);
						}
						break;
					}

					childTaskId = wizardContext.getChildTaskId();
					
				}
				
			}

			// With no active editor the navigator is brought up when it is a default search view;
			// otherwise the editor's preferred view is used, falling back to the related tasks
			// view when tasks are shown and to the navigator when there are none.
			private void showPreferredView(YRCEditorPart editor,
					ArrayList currentTasksBeingDisplayed) {
				if(window.getActivePage().getActiveEditor() == null) {
					if(YRCApplicationContainerUtils
							.getDefaultSearchViews().contains(
											"com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView")){
						YRCInternalUtils.bringViewToTop("com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView");
					}
					
					return;
				}
				
				String preferredViewId = editor.getPreferredViewId();
				if (YRCPlatformUI.isVoid(preferredViewId)) {
					if (currentTasksBeingDisplayed != null
							&& currentTasksBeingDisplayed.size() > 0) {
						preferredViewId = "com.pelmevel.yfc.rcp.YRCRelatedTasksView";

					} else {
						preferredViewId = "com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView";
					}
				}
				// TODO:Handle case when there are no tasks to be displayed and
				// Navigator is closed.
				if ("com.pelmevel.yfc.rcp.YRCRelatedTasksView"
						.equals(preferredViewId)) {
					// Either view is brought to the top only when the perspective reports it
					// visible; any other preferred view ID is left as it is.
					if (YRCDesktopPerspective.isRelatedTasksVisible()) {
						YRCInternalUtils.bringViewToTop(preferredViewId);
					}
				} else if ("com.pelmevel.yfc.rcp.foundation.containers.common.YRCMenuView"
						.equals(preferredViewId)) {
					if (YRCDesktopPerspective.isNavigatorVisible()) {
						YRCInternalUtils.bringViewToTop(preferredViewId);
					}

				}
			}

		};
		// Registered on the window's selection service, so selection changes in every part of this
		// window reach the listener; as an INullSelectionListener it also receives null
		// selections.
		window.getSelectionService().addSelectionListener(listener);
		// The workbench calls the listener with no null part: a part's activation is handed on as one.
		window.getPartService().addPartListener(new IPartListener2() {
			public void partActivated(IWorkbenchPartReference partRef) {
				// Each activation is replayed as a call with null part and selection; when the
				// active part is not a view, that call does nothing.
				listener.selectionChanged(null, null);
			}
		});
	}

	/**
	 * @hide
	 */
	public void setUserHomeActionId(Element menuHierachy) {
		// Depth-first walk over the menu XML that sets the user's home resource key and action
		// from the first active entry with both values, once no home key is set and currentLevel
		// equals homeResourceLevel; the walk descends into every entry's first child, active or
		// not.
		boolean hasActiveMenuEntries = false;
		Iterator itrFst = YRCXmlUtils.getChildren(menuHierachy);
		while (itrFst.hasNext()) {
			Element elemMenu = (Element) itrFst.next();
			if (YRCXmlUtils.getBooleanAttribute(elemMenu, "Active")) {

				hasActiveMenuEntries = true;

				YRCMenu menuObj = new YRCMenu(elemMenu);
				String menuResourceKey = menuObj.getMenuResourceKey();
				String menuAction = menuObj.getMenuAction();
				// currentLevel is a field, so it persists across recursive calls and later
				// invocations. It grows only when a call finishes after seeing an active entry, so
				// with a fresh advisor no home is chosen until the first such call has finished.
				if (!YRCPlatformUI.isVoid(menuAction)
						&& YRCPlatformUI.isVoid(YRCUserMenu
								.getUserHomeResourceKey())
						&& (currentLevel == homeResourceLevel)
						&& !YRCPlatformUI.isVoid(menuResourceKey)
						&& !YRCPlatformUI.isVoid(menuAction)) {
					YRCUserMenu.setUserHomeResourceKey(menuResourceKey);
					YRCUserMenu.setUserHomeActionId(menuAction);
					// Returning here skips the level increment below, so the call that chose the
					// home does not advance currentLevel.
					return;
				}
			}

			Element elemSubMenu = YRCXmlUtils.getFirstChildElement(elemMenu);
			if (!YRCPlatformUI.isVoid(elemSubMenu)) {
				setUserHomeActionId(elemSubMenu);
			}
		}

		if (hasActiveMenuEntries) {
			currentLevel++;
		}
	}

	/**
	 * @return the workbenchWindowConfigurer
	 * @hide
	 */
	protected IWorkbenchWindowConfigurer getWorkbenchWindowConfigurer() {
		// Null until preWindowOpen has run.
		return workbenchWindowConfigurer;
	}

	/**
	 * @exclude
	 */
	public final boolean preShutdown() {
		// Jobs are cancelled before the superclass decides whether shutdown may go on, so they are
		// cancelled even if shutdown is then refused.
		YRCJobScheduler.cancelJobs();
		return super.preShutdown();
	}
	
	// Adds obj only when no element equal to it is present, so the list keeps each task ID once,
	// in the order it was first added.
	void checkAndAdd(ArrayList list, Object obj) {
		if(!list.contains(obj)) {
			list.add(obj);
		}
	}
}
