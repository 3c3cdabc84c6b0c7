package com.pelmevel.yfc.log;

/**
 * What the current thread is running, as set by the API framework: the traceable (the API's
 * name) and its group (for example "API").
 */
public final class YFCLogRegistry {

	private static final ThreadLocal<String> traceable = new ThreadLocal<>();

	private static final ThreadLocal<String> group = new ThreadLocal<>();

	private YFCLogRegistry() {
	}

	public static String getCurrentTraceable() {
		return traceable.get();
	}

	public static void setCurrentTraceable(String name) {
		traceable.set(name);
	}

	public static String getCurrentGroup() {
		return group.get();
	}

	public static void setCurrentGroup(String name) {
		group.set(name);
	}
}
