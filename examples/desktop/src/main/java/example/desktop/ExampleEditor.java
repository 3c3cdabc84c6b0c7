/*
 * Builds the content of each task of the order editor from the task name passed in: a two-page
 * wizard whose second page is a child wizard, a panel filled by a browser set up for a web app, or
 * a plain panel for any other task. Every panel is labelled with the order number read from the
 * input's XML. The editor also hides filtered related tasks while it has unsaved changes, and asks
 * before closing with unsaved changes.
 */
package example.desktop;

import com.pelmevel.yfc.rcp.IYRCBrowserHandler;
import com.pelmevel.yfc.rcp.YRCBehavior;
import com.pelmevel.yfc.rcp.YRCRelatedTask;
import com.pelmevel.yfc.rcp.YRCWebAppStatus;
import com.pelmevel.yfc.rcp.YRCWebAppUtils;
import com.pelmevel.yfc.rcp.YRCWizard;
import com.pelmevel.yfc.rcp.YRCWizardContext;
import com.pelmevel.yfc.rcp.YRCXmlEditorInput;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISaveablePart2;

/**
 * The example editor: a panel per task of an order; the Change Order task is a wizard of two
 * pages, the second a child wizard; the Order Web App task shows the second web app.
 */
public class ExampleEditor extends com.pelmevel.yfc.rcp.YRCEditorPart {

	public Composite createPartControl(Composite parent, String taskName) {
		String orderNo = ((YRCXmlEditorInput) getEditorInput()).getXml().getAttribute("OrderNo");
		if ("example.task.wizard".equals(taskName)) {
			final YRCWizard wizard = new YRCWizard(parent, "example.form.wizard", "ChangeOrder", null);
			new YRCBehavior(wizard);
			ExamplePanel page1 = new ExamplePanel(wizard, "example.form.page1", "Page1", "New quantity of " + orderNo);
			Button next = new Button(page1, SWT.PUSH);
			next.setText("Next >");
			next.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					wizard.showPage(1);
				}
			});
			// Read when the wizard is built rather than when the page shows, so a change of
			// example.relatedTaskOption only affects a wizard built afterwards; it is 3 when the
			// property is unset or not a number.
			int option = Integer.getInteger("example.relatedTaskOption", 3);
			YRCWizard child = new YRCWizard(wizard, "example.form.page2", "Page2", new YRCWizardContext(wizard, "example.task.page2", option));
			ExamplePanel page2 = new ExamplePanel(child, "example.form.page2", "Page2", "Confirm the change of " + orderNo);
			child.addPage(page2);
			Button back = new Button(page2, SWT.PUSH);
			back.setText("< Back");
			back.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					wizard.showPage(0);
				}
			});
			// Pages are indexed in the order they are added: page1 is 0 and the child wizard is 1,
			// which the Next and Back buttons rely on.
			wizard.addPage(page1);
			wizard.addPage(child);
			return wizard;
		}
		if ("example.task.webapp".equals(taskName)) {
			ExamplePanel panel = new ExamplePanel(parent, "example.form.webapp", "WebApp", "Web app of " + orderNo);
			panel.setLayout(new FillLayout(SWT.VERTICAL));
			Browser browser = new Browser(panel, SWT.NONE);
			YRCWebAppUtils.setupBrowser("WEBAPP2", browser, new IYRCBrowserHandler() {
				public void execute(YRCWebAppStatus status) {
					System.out.println("Web app: " + status.getStatus());
				}
			});
			return panel;
		}
		String text = "example.task.details".equals(taskName) ? "Details of order " : "Summary of order ";
		// The form id swaps task for form, e.g. example.task.summary becomes example.form.summary;
		// these panels have no help id.
		return new ExamplePanel(parent, taskName.replace("task", "form"), null, text + orderNo);
	}

	/**
	 * Tasks that need filtering are not offered while the editor holds unsaved changes.
	 */
	protected boolean acceptTask(YRCRelatedTask task) {
		return !isDirty();
	}

	/**
	 * Asks before a dirty editor closes; its changes are dropped.
	 */
	public int handleClose() {
		if (!isDirty()) {
			return ISaveablePart2.NO;
		}
		// Yes returns NO, so the editor closes without saving; No returns CANCEL, which keeps the
		// editor open.
		return MessageDialog.openQuestion(getSite().getShell(), getTitle(), "Discard the changes?") ? ISaveablePart2.NO : ISaveablePart2.CANCEL;
	}
}
