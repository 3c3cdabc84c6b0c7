package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Finds out whether the server offers a newer client than this plug-in, tells the user, and fetches
 * the update after shutdown.
 */
public class YRCAutoUpdater {

	public static boolean isNewUpdateAvailable = false;

	private static String newVersion;

	/**
	 * Asks the server for the newest client version.
	 */
	public static void checkForUpdate() {
		try (InputStream in = YRCUIContext.openServerURL("/clientVersion")) {
			newVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			isNewUpdateAvailable = Version.parseVersion(newVersion).compareTo(FrameworkUtil.getBundle(YRCAutoUpdater.class).getVersion()) > 0;
		} catch (Exception e) {
			YRCPlatformUI.trace("Checking for a client update failed", e);
		}
	}

	/**
	 * Shows the update notice on the UI thread, then runs the runnable if there is one.
	 */
	public static void asyncExec(final Runnable then) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), YRCPlatformUI.getString("yrc_Update_Title"),
						YRCPlatformUI.getFormattedString("yrc_Update_Available", newVersion));
				if (then != null) {
					then.run();
				}
			}
		});
	}

	/**
	 * Fetches the update file into the folder of the setting yrc.update.dir (default: the temporary
	 * folder).
	 */
	public static void installUpdate() {
		File file = new File(System.getProperty("yrc.update.dir", System.getProperty("java.io.tmpdir")), "yrc-client-update-" + newVersion + ".bin");
		try (InputStream in = YRCUIContext.openServerURL("/clientUpdate")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			YRCPlatformUI.trace("Client update " + newVersion + " fetched to " + file);
		} catch (Exception e) {
			YRCPlatformUI.trace("Fetching the client update failed", e);
		}
	}
}
