package com.pelmevel.yfc.rcp.internal;

/**
 * Trace settings: yrc.trace is debug, timer or all.
 */
public class YRCTraceUtil {

	private static String level() {
		return System.getProperty("yrc.trace", "none");
	}

	public static boolean isDebugTraceEnabled() {
		return "debug".equals(level()) || "all".equals(level());
	}

	public static boolean isTimerTraceEnabled() {
		return "timer".equals(level()) || "all".equals(level());
	}

	/**
	 * @return the resource key of the trace level
	 */
	public static String getTraceLevel() {
		return "yrc_Trace_" + level();
	}
}
