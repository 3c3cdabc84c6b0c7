package com.pelmevel.yfc.util;

import java.util.Collection;

/**
 * Common checks.
 */
public final class YFCCommon {

	private YFCCommon() {
	}

	/**
	 * @return true for null, a string of white space only, or an empty collection
	 */
	public static boolean isVoid(Object obj) {
		return obj == null || obj instanceof String && ((String) obj).isBlank()
				|| obj instanceof Collection && ((Collection<?>) obj).isEmpty();
	}
}
