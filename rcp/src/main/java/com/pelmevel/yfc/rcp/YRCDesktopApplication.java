package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCAuthenticator;
import com.pelmevel.yfc.rcp.internal.YRCAutoUpdater;
import com.pelmevel.yfc.rcp.internal.YRCWebAppManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The desktop application: logs in, starts loading the user's data and runs the workbench. An
 * application plug-in subclasses it and overrides the window settings.
 */
public class YRCDesktopApplication implements IApplication, IYRCDesktopWindowInitializer {

	static YRCDesktopWorkbenchAdvisor advisor;

	/**
	 * Logs in with -userid and -password when both are given, else through the browser login page.
	 */
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			// all arguments: the runtime keeps -password from the application's own
			List<String> args = Arrays.asList(Platform.getCommandLineArgs());
			YRCWebAppManager.loadExtensionAndInit();
			int u = args.indexOf("-userid"), p = args.indexOf("-password");
			if (u >= 0 && p >= 0 && p + 1 < args.size()) {
				if (!YRCAuthenticator.login(new YRCLoginInfo(args.get(u + 1), args.get(p + 1)))) {
					MessageDialog.openError(null, YRCPlatformUI.getString("App_Title"), YRCPlatformUI.getString("yrc_Login_Failed"));
					return EXIT_OK;
				}
			} else if (!YRCAuthenticator.browserLogin(display)) {
				return EXIT_OK;
			}
			YRCApplication.getInstance().startBackGroundThreads();
			YRCAutoUpdater.checkForUpdate();
			advisor = createWorkbenchAdvisor();
			return PlatformUI.createAndRunWorkbench(display, advisor) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/**
	 * @return the workbench advisor that runs the workbench; a subclass may return its own
	 */
	protected YRCDesktopWorkbenchAdvisor createWorkbenchAdvisor() {
		return new YRCDesktopWorkbenchAdvisor(this);
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
		}
	}

	public String getApplicationTitle() {
		return null;
	}

	public String getDefaultEditorID() {
		return null;
	}

	public YRCXmlEditorInput getDefaultEditorInput() {
		return null;
	}

	public String[] getDefaultSearchViews() {
		return new String[] { YRCDesktopPerspective.NAVIGATOR, YRCDesktopPerspective.RELATED_TASKS };
	}

	public String getApplicationImageTheme() {
		return null;
	}
}
