package com.pelmevel.yfc.rcp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Reaches the running application and its workbench advisor.
 */
public class YRCApplicationContainerUtils {

	/**
	 * Sets the window's title anew, on the UI thread.
	 */
	public static void refreshApplicationTitle() {
		final YRCDesktopWorkbenchAdvisor advisor = YRCDesktopApplication.advisor;
		if (advisor == null || advisor.getWorkbenchWindowConfigurer() == null) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				advisor.setApplicationTitle();
			}
		});
	}

	/**
	 * @return the application's default search views; empty when it has none
	 */
	public static List<String> getDefaultSearchViews() {
		String[] views = YRCDesktopWorkbenchAdvisor.winInitializer.getDefaultSearchViews();
		return views == null ? new ArrayList<String>() : Arrays.asList(views);
	}
}
