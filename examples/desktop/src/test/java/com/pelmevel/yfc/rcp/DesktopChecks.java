/*
 * Drives the running application from its UI thread through a list of steps that read and operate
 * the real widgets, menus and views, and records the results through check and eq. The next method
 * chains the steps with display timers, so that each step starts on a fresh pass of the event
 * loop. A step that returns false is retried for up to twenty seconds. Steps share the display,
 * page and shell fields and often depend on the editor state left by earlier steps.
 */
package com.pelmevel.yfc.rcp;

import static com.pelmevel.yfc.rcp.YRCDesktopPerspective.NAVIGATOR;
import static com.pelmevel.yfc.rcp.YRCDesktopPerspective.RELATED_TASKS;

import com.pelmevel.yfc.rcp.internal.YRCUIInitializer;

import java.util.*;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

/**
 * Checks run inside the example application (this fragment of the framework contributes it as a
 * post-window-open initializer), one step per pass of the event loop; prints each failure and a
 * closing count, then closes the workbench. -Ddesktopchecks.lowres=true picks the low resolution run.
 */
public class DesktopChecks implements Runnable {
	interface Step { boolean run() throws Exception; } // false: not yet, try again

	/**
	 * The help URL prefix uses port 18080, the port the launcher test serves on.
	 */
	static final String HELP = "com.pelmevel.yfc.rcp.internal.YRCOnlineHelpAction", HELP_URL = "http://localhost:18080/yrc/help?viewID=";
	/**
	 * Display.getCurrent is null off the UI thread, so this object must be built on that thread
	 * after the first window exists.
	 */
	final Display d = Display.getCurrent();
	final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	final Shell shell = page.getWorkbenchWindow().getShell();
	int passed, failed;

	public void run() {
		next(Boolean.getBoolean("desktopchecks.lowres") ? List.<Step>of(this::lowResolution).iterator()
				: List.<Step>of(this::mainWindow, this::editorTasks, this::onlineHelp, this::relatedTasks, this::busyTitle, () -> busy(false, true), () -> busy(true, false),
						() -> busy(false, false), this::menuHelpers).iterator(), null, 0);
	}

	void next(Iterator<Step> steps, Step again, long until) {
		d.timerExec(150, () -> {
			Step s = again != null ? again : steps.hasNext() ? steps.next() : null;
			if (s == null) {
				System.out.println("DesktopChecks: " + passed + " passed, " + failed + " failed");
				help().forEach(Shell::close);
				PlatformUI.getWorkbench().close();
				return;
			}
			// A new step gets twenty seconds; a retried step keeps the deadline of its first
			// attempt.
			long end = again != null ? until : System.currentTimeMillis() + 20000;
			boolean retry = false;
			try {
				// Retries only when the step is not done and time remains; past the deadline,
				// check records one failure and returns false, so the run moves on.
				retry = !s.run() && (System.currentTimeMillis() < end || check("step done in time", false));
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				// A thrown error, including the AssertionError from click or select, counts as one
				// failure, and the step is not retried.
				check("step ran: " + t, false);
			}
			next(steps, retry ? s : null, end);
		});
	}

	/** The update notice, the title, the user's active menus, the default views and editor. */
	boolean mainWindow() {
		// Returns false until the update notice appears, so this step waits for it; the title
		// carries the trace text because the main launch turns trace on at debug level.
		if (!noticeClosed()) return false;
		eq("title", "Example Desktop - Trace is on Trace level: Debug", shell.getText());
		Menu bar = shell.getMenuBar();
		eq("menus", "Example_Menu[Open_Order_Summary\tCtrl+O,Open_Web_App],&Help[Online &Library\tF1]", tree(bar));
		check("default views", page.findView(NAVIGATOR) != null && page.findView(RELATED_TASKS) != null);
		eq("default editor", "Order Y100001 example.task.summary", editor().getPartName() + " " + editor().getCurrentTask());
		return true;
	}

	/** A menu item switches the editor's task; the contributor's panel; dirty state. */
	boolean editorTasks() {
		YRCEditorPart editor = editor();
		Composite old = YRCDesktopUI.getCurrentPage();
		// This menu item opens the details task, which must replace the page in the same editor
		// and dispose of the old page.
		select(shell.getMenuBar(), "Example_Menu", "Open_Order_Summary\tCtrl+O");
		check("same editor", editor() == editor && page.getEditorReferences().length == 1 && old.isDisposed());
		eq("details", "example.task.details example.form.details Order Y100001", editor.getCurrentTask() + " " + form() + " " + editor.getPartName());
		click("Order Summary");
		click("Order Notes");
		eq("contributor's panel", "example.form.notes", form());
		click("Order Summary");
		Text text = find(YRCDesktopUI.getCurrentPage(), Text.class).get(0);
		text.setText("7");
		Object behavior = editor.getAdapter(YRCBehavior.class);
		// The editor's behavior adapter must be the behavior stored on the panel, and the tab
		// title gains a star once the editor is dirty.
		check("dirty", editor.isDirty() && behavior == YRCDesktopUI.getCurrentPage().getData("YRCBehavior") && waitFor(() -> tab().startsWith("*")));
		editor.pageChanged();
		// While the editor is dirty, Order Details drops out of the list that relatedTasks later
		// shows in full.
		eq("editor acceptTask", List.of("Change Order", "Order Notes", "Order Web App"), tasks());
		// closeEditor blocks in the modal question of handleClose, so a timer queued beforehand
		// answers No from inside that dialog's event loop, and closeEditor then returns false.
		d.timerExec(500, () -> Arrays.stream(d.getShells()).filter(s -> s.getText().equals(editor.getTitle()))
				.forEach(s -> find(s, Button.class).stream().filter(b -> !b.isDisposed() && b.getText().equals("&No")).forEach(b -> b.notifyListeners(SWT.Selection, new Event()))));
		check("close prompt keeps the dirty editor", !page.closeEditor(editor, true) && editor() == editor);
		((YRCBaseBehavior) behavior).setDirty(false);
		check("clean", !editor.isDirty() && waitFor(() -> !tab().startsWith("*")));
		return true;
	}

	/** Help id of the form, of the panel, of the wizard and its page; one window; none without an id. */
	boolean onlineHelp() {
		select(shell.getMenuBar(), "&Help", "Online &Library\tF1");
		List<Shell> help = help();
		check("one window", help.size() == 1);
		Browser browser = find(help.get(0), Browser.class).get(0);
		check("page", waitFor(() -> browser.getText().contains("viewID=OrderSummaryHelp")));
		eq("url", HELP_URL + "OrderSummaryHelp&ApplicationName=example.desktop.application&UserLocale=en_US", browser.getUrl());
		click("Order Notes");
		YRCPlatformUI.fireAction(HELP);
		// Firing help again must reuse the one window, which now shows the notes panel's help id.
		check("panel's id", waitFor(() -> browser.getUrl().startsWith(HELP_URL + "Notes&")) && help().equals(help));
		click("Order Summary");
		click("Change Order");
		YRCPlatformUI.fireAction(HELP);
		// For a wizard, the expected id is the wizard's help id ChangeOrder followed by the help
		// id of its current page, Page1.
		check("wizard page", waitFor(() -> browser.getUrl().startsWith(HELP_URL + "ChangeOrderPage1&")));
		help.get(0).close();
		click("Order Summary");
		click("Order Details");
		YRCPlatformUI.fireAction(HELP);
		check("no help id", help().isEmpty());
		return true;
	}

	/** The related tasks by permission, contributor and wizard option; no editor, a view activated. */
	boolean relatedTasks() {
		click("Order Summary");
		List<String> all = List.of("Order Details", "Change Order", "Order Notes", "Order Web App");
		eq("tasks", all, tasks());
		Element action = null;
		// Picks the menu element of the web app action; the elements are nodes of the user's menu
		// document, so setting Active edits that document.
		for (Element m : menus()) if ("example.desktop.OpenWebAppAction".equals(m.getAttribute("MenuAction"))) action = m;
		action.setAttribute("Active", "N");
		// The task list is worked out at pageChanged, so the web app task stays hidden after
		// Active is set back, until the next refresh.
		editor().pageChanged();
		action.setAttribute("Active", "Y");
		eq("permission", all.subList(0, 3), tasks());
		click("Change Order");
		select("Next >");
		eq("option 3", List.of("Order Notes", "Order Details", "Order Summary"), tasks());
		// The option is read when the wizard is built, so it is set before Change Order is clicked
		// and cleared afterwards.
		System.setProperty("example.relatedTaskOption", "2");
		click("Order Summary");
		click("Change Order");
		select("Next >");
		System.clearProperty("example.relatedTaskOption");
		eq("option 2", List.of("Order Notes", "Order Details"), tasks());
		noEditor();
		// Activating the related tasks view with no editor open is expected to pass activation on
		// to the navigator.
		check("navigator forward", page.getActivePart() == page.findView(NAVIGATOR));
		return true;
	}

	/** setBusy(true) adds " - busy"; it stays while an API call runs, an idle pass removes it. */
	boolean busyTitle() {
		YRCDesktopWorkbenchAdvisor.setBusy(true);
		check("busy", shell.getText().endsWith(" - busy"));
		return true;
	}

	/**
	 * Called in three successive steps: the idle pass after busyTitle has removed the suffix, a
	 * busy state set during an API call survives the next idle pass, and once the call ends the
	 * following pass removes it.
	 */
	boolean busy(boolean busy, boolean api) {
		check("busy after idle: " + busy, shell.getText().endsWith(" - busy") == busy);
		YRCDesktopWorkbenchAdvisor.setApiInProgress(api);
		if (api) YRCDesktopWorkbenchAdvisor.setBusy(true);
		return true;
	}

	/** cloneMenuBar, addHelpContents and addExtendMenu of the running advisor. */
	boolean menuHelpers() {
		YRCDesktopWorkbenchAdvisor advisor = YRCDesktopApplication.advisor;
		Menu copy = new Menu(shell, SWT.BAR);
		advisor.cloneMenuBar(copy, shell.getMenuBar());
		eq("copy", tree(shell.getMenuBar()), tree(copy));
		select(copy, "Example_Menu", "Open_Order_Summary\tCtrl+O");
		check("copy fires", editor() != null && "example.task.details".equals(editor().getCurrentTask()));
		advisor.addHelpContents(copy);
		// addHelpContents appends a second copy of the help item to the copied Help menu.
		eq("help contents", "Online &Library\tF1,Online &Library\tF1", tree(copy.getItem(1).getMenu()));
		YRCPlatformUI.openEditor("example.desktop.editor", new YRCXmlEditorInput(((YRCXmlEditorInput) editor().getEditorInput()).getXml(), "example.task.notes"));
		copy.getItem(1).getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
		check("help fires", help().size() == 1);
		// Without an extension tool entry in the menu data, addExtendMenu adds nothing; only the
		// second call, made with such an entry active, adds the Extend menu.
		advisor.addExtendMenu(copy);
		Element root = YRCXmlUtils.getFirstChildElement(menus().get(0)), extn = root.getOwnerDocument().createElement("Menu");
		extn.setAttribute("MenuAction", "com.pelmevel.yfc.rcp.internal.YRCOpenExtnTool");
		extn.setAttribute("Active", "Y");
		root.appendChild(extn);
		advisor.addExtendMenu(copy);
		root.removeChild(extn);
		eq("extend menu", List.of("Example_Menu", "&Help", "&Extend"), texts(copy));
		copy.dispose();
		return true;
	}

	/** At low resolution: the tasks menu, and the title without trace and automation. */
	boolean lowResolution() {
		if (!noticeClosed()) return false;
		YRCDesktopWorkbenchAdvisor.setBusy(true);
		eq("plain title", "Example Desktop", shell.getText());
		YRCDesktopWorkbenchAdvisor.setBusy(false);
		Menu bar = shell.getMenuBar();
		// The tasks menu is the last item of the menu bar and lists the related tasks of the
		// current task.
		eq("tasks menu", List.of("Order Details", "Change Order", "Order Notes", "Order Web App"), texts(bar.getItem(bar.getItemCount() - 1).getMenu()));
		select(bar, "&Tasks", "Order Notes");
		eq("tasks menu of notes", List.of("Order Summary"), texts(bar.getItem(bar.getItemCount() - 1).getMenu()));
		noEditor();
		eq("tasks menu cleared", List.of(), texts(bar.getItem(bar.getItemCount() - 1).getMenu()));
		return true;
	}

	boolean noticeClosed() {
		// The notice is found by its localized title and must name version 2.0.0, the client
		// version the launcher test offers.
		for (Shell s : d.getShells())
			if (s.getText().equals(YRCPlatformUI.getString("yrc_Update_Title"))) {
				check("update notice", find(s, Label.class).stream().anyMatch(l -> l.getText().contains("Version 2.0.0")));
				s.close();
				return true;
			}
		return false;
	}

	void noEditor() {
		// Passing false closes without asking to save, so a dirty editor cannot block the step.
		page.closeAllEditors(false);
		page.activate(page.findView(RELATED_TASKS));
		eq("no editor: tasks", List.of(), tasks());
	}

	List<Element> menus() {
		List<Element> list = new ArrayList<>();
		var nodes = YRCUIInitializer.getInstance().getMenuHierarchyForUser().getOwnerDocument().getElementsByTagName("Menu");
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	YRCEditorPart editor() { return (YRCEditorPart) page.getActiveEditor(); }

	String form() { return ((IYRCComposite) YRCDesktopUI.getCurrentPage()).getFormId(); }

	/**
	 * Each task is a Link whose text wraps the name in a tags; those tags are stripped.
	 */
	List<String> tasks() { return find(shell, Link.class).stream().map(l -> l.getText().replaceAll("</?a>", "")).toList(); }

	void click(String task) {
		find(shell, Link.class).stream().filter(l -> l.getText().equals("<a>" + task + "</a>")).findFirst().orElseThrow(() -> new AssertionError("no task " + task + " in " + tasks()))
				.notifyListeners(SWT.Selection, new Event());
	}

	void select(String button) {
		find(YRCDesktopUI.getCurrentPage(), Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	void select(Menu menu, String... path) {
		for (String text : path) {
			MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow(() -> new AssertionError("no item " + text));
			// An item with a submenu is descended into and a leaf item is fired, so the path must
			// end at a leaf.
			if ((menu = item.getMenu()) == null) item.notifyListeners(SWT.Selection, new Event());
		}
	}

	List<Shell> help() { return Arrays.stream(d.getShells()).filter(s -> s.getText().equals(YRCPlatformUI.getString("yrc_Online_Help"))).toList(); }

	String tab() {
		return find(shell, CTabFolder.class).stream().flatMap(f -> Arrays.stream(f.getItems())).map(i -> i.getText()).filter(t -> t.contains("Order Y100001")).findFirst().orElse("");
	}

	static List<String> texts(Menu menu) { return Arrays.stream(menu.getItems()).map(MenuItem::getText).toList(); }

	static String tree(Menu menu) {
		StringJoiner s = new StringJoiner(",");
		// For example, a bar with menu A holding x and y gives A[x,y].
		for (MenuItem i : menu.getItems()) s.add(i.getText() + (i.getMenu() == null ? "" : "[" + tree(i.getMenu()) + "]"));
		return s.toString();
	}

	static <T> List<T> find(Control c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Composite) for (Control child : ((Composite) c).getChildren()) found.addAll(find(child, type));
		return found;
	}

	boolean waitFor(BooleanSupplier condition) {
		// Keeps dispatching events for up to fifteen seconds and sleeps 20 ms whenever none is
		// waiting, so queued timers and redraws can run during a check.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) return false;
			if (!d.readAndDispatch()) LockSupport.parkNanos(20_000_000);
		}
		return true;
	}

	boolean check(String what, boolean ok) {
		if (ok) passed++;
		else failed++;
		if (!ok) System.out.println("DesktopChecks FAILED: " + what);
		return ok;
	}

	void eq(String what, Object expected, Object actual) {
		check(what + ": expected <" + expected + "> but was <" + actual + ">", Objects.equals(expected, actual));
	}
}
