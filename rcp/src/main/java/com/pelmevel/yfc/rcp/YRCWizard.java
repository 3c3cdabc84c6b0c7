package com.pelmevel.yfc.rcp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel whose pages lie in a stack, one of them current. A wizard that runs inside a parent
 * wizard has a wizard context.
 */
public class YRCWizard extends Composite implements IYRCComposite {

	private StackLayout stack = new StackLayout();

	private List<Composite> pages = new ArrayList<Composite>();

	private String formId;

	private String helpId;

	private YRCWizardContext wizardContext;

	public YRCWizard(Composite parent, String formId, String helpId, YRCWizardContext wizardContext) {
		super(parent, SWT.NONE);
		this.formId = formId;
		this.helpId = helpId;
		this.wizardContext = wizardContext;
		setLayout(stack);
	}

	/**
	 * Adds a page made on this wizard; the first page becomes the current one.
	 */
	public void addPage(Composite page) {
		pages.add(page);
		if (stack.topControl == null) {
			stack.topControl = page;
		}
	}

	/**
	 * Shows the page at the index and tells the panel holder that the page changed. A page that is a
	 * wizard itself becomes the desktop's current page.
	 */
	public void showPage(int index) {
		Composite page = pages.get(index);
		stack.topControl = page;
		layout(true);
		YRCDesktopUI.setCurrentPage(page instanceof YRCWizard ? page : this);
		IYRCPanelHolder holder = YRCBaseBehavior.getPanelHolder(this);
		if (holder != null) {
			holder.pageChanged();
		}
	}

	public Composite getCurrentPage() {
		return (Composite) stack.topControl;
	}

	public YRCWizardContext getWizardContext() {
		return wizardContext;
	}

	public YRCBaseBehavior getBehavior() {
		return (YRCBaseBehavior) getData("YRCBehavior");
	}

	public YRCBaseBehavior getExtensionBehavior() {
		return (YRCBaseBehavior) getCurrentPage().getData("YRCBehavior");
	}

	/**
	 * @return true when the current page is controlled by an extension behavior
	 */
	public boolean isCurrentPageAnExtensionEntity() {
		return getCurrentPage() != null && getCurrentPage().getData("YRCBehavior") instanceof YRCExtentionBehavior;
	}

	public String getFormId() {
		return formId;
	}

	public String getHelpId() {
		return helpId;
	}
}
