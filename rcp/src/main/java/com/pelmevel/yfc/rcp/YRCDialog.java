package com.pelmevel.yfc.rcp;

import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that shows one panel; that panel is the current dialog page while the dialog is open.
 */
public class YRCDialog extends Dialog {

	private static Composite currentPage;

	private Function<Composite, Composite> panelFactory;

	public YRCDialog(Shell parent, Function<Composite, Composite> panelFactory) {
		super(parent);
		this.panelFactory = panelFactory;
	}

	protected Control createDialogArea(Composite parent) {
		currentPage = panelFactory.apply((Composite) super.createDialogArea(parent));
		return currentPage;
	}

	public boolean close() {
		currentPage = null;
		return super.close();
	}

	public static Composite getCurrentPage() {
		return currentPage;
	}
}
