package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log category over java.util.logging, named after its class. Levels, highest first: SEVERE
 * (error), TIMER, VERBOSE.
 */
public class YFCLogCategory {

	private static class YFCLevel extends Level {
		YFCLevel(String name, int value) {
			super(name, value);
		}
	}

	private static final Level TIMER = new YFCLevel("TIMER", 600);

	private static final Level VERBOSE = new YFCLevel("VERBOSE", 450);

	private final Logger logger;

	/** Start times of the open timers, by name, for each thread. */
	private final ThreadLocal<Map<String, Long>> timers = new ThreadLocal<Map<String, Long>>() {
		protected Map<String, Long> initialValue() {
			return new HashMap<String, Long>();
		}
	};

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(Logger.getLogger(c.getName()));
	}

	public void verbose(Object msg) {
		logger.log(VERBOSE, String.valueOf(msg));
	}

	public void timer(Object msg) {
		logger.log(TIMER, String.valueOf(msg));
	}

	public void beginTimer(String name) {
		timers.get().put(name, System.nanoTime());
	}

	/**
	 * Logs the time since beginTimer of the same name on this thread.
	 */
	public void endTimer(String name) {
		Long start = timers.get().remove(name);
		if (start != null) {
			timer(name + " took " + (System.nanoTime() - start) / 1000000 + " ms");
		}
	}

	public void error(Object msg) {
		logger.log(Level.SEVERE, String.valueOf(msg));
	}

	public void error(String msg, Throwable t) {
		logger.log(Level.SEVERE, msg, t);
	}
}
