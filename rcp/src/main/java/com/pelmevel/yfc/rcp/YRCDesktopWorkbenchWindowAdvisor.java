/*
 * Forwards each window event, with this window's configurer, to the one workbench advisor given at
 * construction, so that advisor and not this class decides how the window looks and what its
 * action bars hold.
 */
package com.pelmevel.yfc.rcp;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Hands the window's events to the YRCDesktopWorkbenchAdvisor.
 */
public class YRCDesktopWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private YRCDesktopWorkbenchAdvisor advisor;

	/**
	 * The advisor is kept for the window's lifetime and is called on every event.
	 */
	public YRCDesktopWorkbenchWindowAdvisor(YRCDesktopWorkbenchAdvisor advisor, IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		this.advisor = advisor;
	}

	public void preWindowOpen() {
		advisor.preWindowOpen(getWindowConfigurer());
	}

	public void postWindowOpen() {
		advisor.postWindowOpen(getWindowConfigurer());
	}

	public void createWindowContents(Shell shell) {
		advisor.createWindowContents(getWindowConfigurer(), shell);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ActionBarAdvisor(configurer) {
			public void fillActionBars(int flags) {
				// The base class fills its action bars first; only then does the advisor add to
				// them for this window, with the same flags.
				super.fillActionBars(flags);
				advisor.fillActionBars(getWindowConfigurer().getWindow(), getActionBarConfigurer(), flags);
			}
		};
	}
}
