package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCUIInitializer;

/**
 * Loads the logged-in user's data on a background thread.
 */
public class YRCApplication {

	private static YRCApplication instance = new YRCApplication();

	private Thread userDataLoader;

	public static YRCApplication getInstance() {
		return instance;
	}

	/**
	 * Starts loading the user's data; called after login.
	 */
	public void startBackGroundThreads() {
		userDataLoader = new Thread(new Runnable() {
			public void run() {
				YRCUIInitializer.getInstance().loadUserData();
			}
		}, "YRCUserDataLoader");
		userDataLoader.start();
	}

	/**
	 * Waits until the user's data is loaded.
	 */
	public void joinBackGroundThreads() {
		try {
			if (userDataLoader != null) {
				userDataLoader.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
